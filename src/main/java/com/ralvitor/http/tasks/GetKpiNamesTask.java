/*
 * Requests the names of a merchant's three rating items for the merchant id given to setParams,
 * parsed by a SimpleXMLHandler built for KpiNameInfo.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.KpiNameInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

/**
 * 商家三项评分的名称，参数为商家id
 */
public class GetKpiNamesTask implements IHttpTask<String> {

	private String poiId;

	@Override
	public String getLabel() {
		return "get_kpi_names_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		// The list tasks here pass true and an item tag; this one passes false and no tag.
		return new SimpleXMLHandler<KpiNameInfo>(KpiNameInfo.class, false, null);
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_kpi_names' v='3.0'><poi_id>" + poiId + "</poi_id></i>";
	}

	@Override
	public void setParams(String params) {
		this.poiId = params;
	}
}
