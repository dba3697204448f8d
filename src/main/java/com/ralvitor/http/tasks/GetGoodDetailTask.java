/*
 * Builds the goods-detail request: setParams stores the goods id, getSubUrl embeds it in the XML
 * request fragment, and a new GetGoodsDetailHandler parses each reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetGoodsDetailHandler;

/**
 * 商品详情，参数为商品id
 */
public class GetGoodDetailTask implements IHttpTask<String> {

	private String goodsId;

	@Override
	public String getLabel() {
		return "get_goods_detail_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new GetGoodsDetailHandler();
	}

	@Override
	public String getSubUrl() {
		// Until setParams runs, goodsId is null and the fragment carries the text null.
		return "<i n='get_goods_detail' v='3.0'><goods_id>" + goodsId + "</goods_id></i>";
	}

	@Override
	public void setParams(String params) {
		this.goodsId = params;
	}
}
