package com.ralvitor.maapin.my;

/** 好友主页，显示extra "user"的用户 */
public class MyFriendMainAct extends UserDetailAct {
}
