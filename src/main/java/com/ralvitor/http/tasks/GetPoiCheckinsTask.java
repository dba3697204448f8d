/*
 * Requests one merchant's check-ins, ten per page, from a two-element array: the start offset as
 * text, then the merchant id. A SimpleXMLHandler collects CheckinInfo items, and its result is
 * wrapped in a PoiCheckinsInfo.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.CheckinInfo;
import com.ralvitor.http.info.PoiCheckinsInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

/**
 * 商家的签到列表，参数 {start, poiId}
 */
public class GetPoiCheckinsTask implements IHttpTask<String[]> {

	private String[] p;

	@Override
	public String getLabel() {
		return "get_poi_check_ins_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new SimpleXMLHandler<CheckinInfo>(CheckinInfo.class, true, "check_in") {
			@SuppressWarnings("unchecked")
			@Override
			public Object getParseredData() {
				// The override puts the list built by the parent into PoiCheckinsInfo.check_ins,
				// so callers receive the wrapper rather than the bare list.
				PoiCheckinsInfo data = new PoiCheckinsInfo();
				data.check_ins = (BaseListInfo<CheckinInfo>) super.getParseredData();
				return data;
			}
		};
	}

	@Override
	public String getSubUrl() {
		// For {"0", "42"} the fragment reads start='0' num='10' with poi_id 42.
		return "<i n='get_poi_check_ins' v='3.0' start='" + p[0] + "' num='10'><poi_id>" + p[1]
				+ "</poi_id></i>";
	}

	@Override
	public void setParams(String[] params) {
		this.p = params;
	}
}
