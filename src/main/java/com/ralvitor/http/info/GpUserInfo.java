/*
 * Group member record; both flags default to false when not set.
 */
package com.ralvitor.http.info;

/**
 * 圈子成员
 */
public class GpUserInfo {

	public String userid;
	public String username;
	public String image;
	public String gender;
	public boolean isAdmin;
	/** 是否当前用户的好友 */
	public boolean isFriend;
}
