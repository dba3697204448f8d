/*
 * Parses goods remarks, treating each remark element as one RemarkInfo item.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.RemarkInfo;

/**
 * 商品的评论列表
 */
public class GoodsCommentsHandler extends RemarkListHandler<RemarkInfo> {

	public GoodsCommentsHandler() {
		super(RemarkInfo.class, "remark");
	}
}
