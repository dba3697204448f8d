/*
 * Paging window; the defaults select rows 0 to 9, with start counted from 0.
 */
package com.ralvitor.http.params;

/**
 * 分页：起始行与每页条数
 */
public class Page {
	public int start = 0;
	public int pageSize = 10;
}
