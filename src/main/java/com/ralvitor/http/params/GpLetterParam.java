/*
 * Fields for sending, or replying to, a letter within a store group.
 */
package com.ralvitor.http.params;

/**
 * 发私信，recId为"0"时是新私信，否则回复该私信
 */
public class GpLetterParam {
	public String userId;
	public String recId;
	public String poiId;
	public String info;
}
