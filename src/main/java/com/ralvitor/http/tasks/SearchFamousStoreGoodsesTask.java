/*
 * Builds the search_famous_store_goodses request from three strings, in the order start, key words
 * and poi id. Goods elements in the reply are read into StoreGoods objects by SimpleXMLHandler.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.StoreGoods;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

/**
 * @desc 获取名优店铺商品的任务
 */
public class SearchFamousStoreGoodsesTask implements IHttpTask<String[]> {

	private String[] p;

	@Override
	public String getLabel() {
		return "search_famous_store_goodses_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new SimpleXMLHandler<StoreGoods>(StoreGoods.class, true, "goods");
	}

	@Override
	public String getSubUrl() {
		// Escaping works on a copy, so the caller's array keeps the raw key words. String.format
		// needs at least three entries and ignores any extra ones.
		String[] args = p.clone();
		if (args.length > 1) {
			args[1] = TaskUtil.escapeXml(args[1]);
		}
		return String.format(
				"<i n='search_famous_store_goodses' v='3.0' start='%s' num='10'><key_words>%s</key_words>"
						+ "<distance>0</distance><poi_id>%s</poi_id><sort_by>distance</sort_by></i>",
				(Object[]) args);
	}

	@Override
	public void setParams(String[] params) {
		this.p = params;
	}

}
