package com.ralvitor.maapin.settings.friends;

import com.ralvitor.maapin.base.BaseActivity;

/** 邀请好友 */
public class InviteFriendsMainAct extends BaseActivity {
}
