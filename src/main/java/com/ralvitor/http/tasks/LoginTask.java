/*
 * Builds the login request from {user name, password} and parses the reply with UserInfoHandler.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.UserInfoHandler;

/**
 * 登录，参数 {用户名, 密码}
 */
public class LoginTask implements IHttpTask<String[]> {

	private String[] p;

	@Override
	public String getLabel() {
		return "login_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new UserInfoHandler();
	}

	@Override
	public String getSubUrl() {
		// Both values pass through escapeXml, so a password such as a<b arrives as a&lt;b and
		// cannot end the element early; p needs at least two entries.
		return "<i n='login' v='3.0'><user_name>" + TaskUtil.escapeXml(p[0])
				+ "</user_name><password>" + TaskUtil.escapeXml(p[1]) + "</password></i>";
	}

	@Override
	public void setParams(String[] params) {
		this.p = params;
	}
}
