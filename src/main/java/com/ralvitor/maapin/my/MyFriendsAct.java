package com.ralvitor.maapin.my;

import com.ralvitor.maapin.base.BaseActivity;

/** 我的好友 */
public class MyFriendsAct extends BaseActivity {
}
