package com.ralvitor.maapin.groups;

/** 我的圈子 */
public class GroupMineAct extends BaseGpAct {
}
