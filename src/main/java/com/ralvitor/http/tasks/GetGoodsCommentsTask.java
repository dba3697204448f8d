/*
 * Builds a paged request for one goods item's comments: setParams supplies the goods id, setStart
 * supplies the offset, and getSubUrl joins them with a fixed page size of ten.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GoodsCommentsHandler;

/**
 * 商品的评论列表，参数为商品id
 */
public class GetGoodsCommentsTask implements IHttpTask<String> {

	private String goodsId;
	private int start;

	@Override
	public String getLabel() {
		return "get_goods_remarks_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new GoodsCommentsHandler();
	}

	@Override
	public String getSubUrl() {
		// start defaults to 0, so the first page is requested unless setStart runs first;
		// setStart(20) gives start='20' num='10'.
		return "<i n='get_goods_remarks' v='3.0' start='" + start + "' num='10'><goods_id>"
				+ goodsId + "</goods_id></i>";
	}

	@Override
	public void setParams(String params) {
		this.goodsId = params;
	}

	public void setStart(int start) {
		this.start = start;
	}
}
