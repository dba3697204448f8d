/*
 * Builds a paged request for the replies to one goods comment, keyed by the comment id from
 * setParams and the offset from setStart, with a fixed page size of ten.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetGoodsRemarkRepliesHandler;

/**
 * 商品评论的回复列表，参数为评论id
 */
public class GetGoodsRemarkRepliesTask implements IHttpTask<String> {

	private String remarkId;
	private int start;

	@Override
	public String getLabel() {
		return "get_goods_remark_replies_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new GetGoodsRemarkRepliesHandler();
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_goods_remark_replies' v='3.0' start='" + start + "' num='10'><remark_id>"
				+ remarkId + "</remark_id></i>";
	}

	@Override
	public void setParams(String params) {
		this.remarkId = params;
	}

	/**
	 * Without this call start stays 0, which requests the first page.
	 */
	public void setStart(int start) {
		this.start = start;
	}
}
