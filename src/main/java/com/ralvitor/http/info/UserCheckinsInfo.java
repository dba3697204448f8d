/*
 * One user's check-in list page, plus that user's name and picture.
 */
package com.ralvitor.http.info;

/**
 * 用户的签到
 */
public class UserCheckinsInfo {

	public BaseListInfo<CheckinInfo> check_ins;
	public String image_url;
	public String user_name;
}
