/*
 * A separate type that reuses the RemarkInfo fields, so RemarkListHandler can build it.
 */
package com.ralvitor.http.info;

/**
 * 圈子留言，字段同评论
 */
public class GpMsgInfo extends RemarkInfo {

	private static final long serialVersionUID = 1L;
}
