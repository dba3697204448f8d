/*
 * The counts arrive and stay as strings, so callers must parse them before doing arithmetic.
 */
package com.ralvitor.http.info;

/**
 * 我的面板
 */
public class MyPanelInfo {

	public String user_name;
	public String image_url;
	public String points;
	public String msg_counts;
	public String subscribe_msg_counts;
	public String private_letter_msg_counts;
	public String share_msg_counts;
	public String sys_msg_counts;
}
