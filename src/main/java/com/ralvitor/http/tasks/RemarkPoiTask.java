/*
 * Builds the remark_poi request from RemarkPoiParams, copying the ids, the three kpi levels, info
 * and sns_names into tags. Only info passes through TaskUtil.escapeXml; the other values are
 * inserted as they are. Each reply is read by a new DescribeParser.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.RemarkPoiParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

/**
 * 评论旺铺
 * 
 */
public class RemarkPoiTask implements IHttpTask<RemarkPoiParams> {

	private RemarkPoiParams p;

	@Override
	public String getLabel() {
		return "remark_poi_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		// 解析返回的xml，评论成功还是失败
		return new DescribeParser();
	}

	@Override
	public String getSubUrl() {
		// 组装请求参数字符串
		return "<i " + "n='remark_poi' " + "v='3.0'>" + "<parent_id>" + p.parent_id
				+ "</parent_id>" + "<poi_id>" + p.poi_id + "</poi_id>"
				+ "<kpi1_level>" + p.kpi1_level + "</kpi1_level>"
				+ "<kpi2_level>" + p.kpi2_level + "</kpi2_level>"
				+ "<kpi3_level>" + p.kpi3_level + "</kpi3_level>" + "<info>"
				+ TaskUtil.escapeXml(p.info) + "</info>" + "<sns_names>" + p.sns_names
				+ "</sns_names>" + "</i>";
	}

	@Override
	public void setParams(RemarkPoiParams params) {
		// The params are stored as given. getSubUrl reads them, so they must be set first or
		// getSubUrl throws NullPointerException.
		this.p = params;
	}
}
