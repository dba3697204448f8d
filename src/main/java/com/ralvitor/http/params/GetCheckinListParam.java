/*
 * A user id plus the starting row for fetching that user's check-ins.
 */
package com.ralvitor.http.params;

/**
 * 取用户的签到
 */
public class GetCheckinListParam {
	public String user_id;
	public int start;
}
