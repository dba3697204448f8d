/*
 * Store id plus paging, which defaults to the first 10 rows.
 */
package com.ralvitor.http.params;

/**
 * 取圈子成员
 */
public class GetGpUsersParam {
	public String poiId;
	public Page page = new Page();
}
