/*
 * Check-in request built from CheckinParams; the reply yields only the server's description text.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.CheckinParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

/**
 * 签到
 */
public class CheckinTask implements IHttpTask<CheckinParams> {

	private CheckinParams p;

	@Override
	public String getLabel() {
		return "check_in_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new DescribeParser();
	}

	@Override
	public String getSubUrl() {
		// setParams must be called before the factory builds the body, because p is null until
		// then.
		return "<i n='check_in' v='3.0'><poi_id>" + p.poi_id + "</poi_id><parent_id>"
				+ p.parent_id + "</parent_id><info>" + TaskUtil.escapeXml(p.info)
				+ "</info><sns_names>" + p.sns_names + "</sns_names></i>";
	}

	@Override
	public void setParams(CheckinParams params) {
		this.p = params;
	}
}
