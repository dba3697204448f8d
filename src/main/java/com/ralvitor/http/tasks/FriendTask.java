/*
 * One task class for both adding and removing friends; the name given to the constructor sets both
 * the request name and the reply label.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

/**
 * 加好友或删好友，参数为对方的用户id
 */
public class FriendTask implements IHttpTask<String> {

	private String name;
	private String userId;

	/**
	 * @param name add_friend 或 del_friend
	 */
	public FriendTask(String name) {
		this.name = name;
	}

	@Override
	public String getLabel() {
		// Example: add_friend gives the label add_friend_v_3_0, which must match the reply block
		// for parsing to succeed.
		return name + "_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new DescribeParser();
	}

	@Override
	public String getSubUrl() {
		// userId is null until setParams runs, so it must be set before the body is built.
		return "<i n='" + name + "' v='3.0'><user_id>" + userId + "</user_id></i>";
	}

	@Override
	public void setParams(String params) {
		this.userId = params;
	}
}
