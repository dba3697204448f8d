package com.ralvitor.maapin.groups;

/** 圈子留言 */
public class GroupMsgAct extends BaseGpAct {
}
