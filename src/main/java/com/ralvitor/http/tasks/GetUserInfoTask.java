/*
 * Requests one user's profile for the user id given to setParams and parses it with
 * UserInfoHandler, the same handler LoginTask uses.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.UserInfoHandler;

/**
 * 用户信息，参数为用户id
 */
public class GetUserInfoTask implements IHttpTask<String> {

	private String userId;

	@Override
	public String getLabel() {
		return "get_user_info_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new UserInfoHandler();
	}

	@Override
	public String getSubUrl() {
		// userId stays null until setParams runs.
		return "<i n='get_user_info' v='3.0'><user_id>" + userId + "</user_id></i>";
	}

	@Override
	public void setParams(String params) {
		this.userId = params;
	}
}
