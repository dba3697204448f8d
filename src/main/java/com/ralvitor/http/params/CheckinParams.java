/*
 * Check-in request fields, read directly by CheckinTask when it builds its XML.
 */
package com.ralvitor.http.params;

/**
 * 签到
 */
public class CheckinParams {
	public String poi_id;
	public String parent_id;
	public String sns_names;
	public String info;
}
