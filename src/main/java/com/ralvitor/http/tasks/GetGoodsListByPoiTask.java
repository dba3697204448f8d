/*
 * Builds a paged request for the goods of one merchant: setParams stores the merchant id, setStart
 * stores the offset, and GetGoodsListByPoiidHandler parses the reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetGoodsListByPoiidHandler;

/**
 * 店铺的商品列表，参数为商家id
 */
public class GetGoodsListByPoiTask implements IHttpTask<String> {

	private String poiId;
	private int start;

	@Override
	public String getLabel() {
		return "get_goods_list_by_poi_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new GetGoodsListByPoiidHandler();
	}

	@Override
	public String getSubUrl() {
		// Page size is fixed at ten; setParams and setStart may be called in either order, as long
		// as both come before this call.
		return "<i n='get_goods_list_by_poi' v='3.0' start='" + start + "' num='10'><poi_id>"
				+ poiId + "</poi_id></i>";
	}

	@Override
	public void setParams(String params) {
		this.poiId = params;
	}

	public void setStart(int start) {
		this.start = start;
	}
}
