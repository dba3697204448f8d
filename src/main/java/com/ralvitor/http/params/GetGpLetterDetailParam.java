/*
 * A parent letter id plus a page that defaults to the first 10 rows.
 */
package com.ralvitor.http.params;

/**
 * 取私信的回复
 */
public class GetGpLetterDetailParam {
	public String pid;
	public Page page = new Page();
}
