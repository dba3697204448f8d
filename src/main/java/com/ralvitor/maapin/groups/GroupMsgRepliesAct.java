package com.ralvitor.maapin.groups;

/** 留言回复 */
public class GroupMsgRepliesAct extends BaseGpAct {
}
