/*
 * Share request fields tab_name, tab_id and sns_names, all strings.
 */
package com.ralvitor.http.params;

/**
 * 分享
 */
public class ShareParam {
	public String tab_name;
	public String tab_id;
	public String sns_names;
}
