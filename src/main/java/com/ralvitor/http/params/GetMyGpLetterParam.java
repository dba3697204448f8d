/*
 * Store id plus paging, which defaults to the first 10 rows.
 */
package com.ralvitor.http.params;

/**
 * 取圈子私信
 */
public class GetMyGpLetterParam {
	public String poiId;
	public Page page = new Page();
}
