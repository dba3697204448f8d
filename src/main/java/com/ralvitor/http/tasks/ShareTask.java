/*
 * Builds the share request from ShareParam's tab name, tab id and site names, and reads the reply
 * with DescribeParser.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.ShareParam;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

/**
 * 分享到微博
 */
public class ShareTask implements IHttpTask<ShareParam> {

	private ShareParam p;

	@Override
	public String getLabel() {
		return "share_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new DescribeParser();
	}

	@Override
	public String getSubUrl() {
		// p must be set before this runs; all three fields are concatenated as they are.
		return "<i n='share' v='3.0'><tab_name>" + p.tab_name + "</tab_name><tab_id>" + p.tab_id
				+ "</tab_id><sns_names>" + p.sns_names + "</sns_names></i>";
	}

	@Override
	public void setParams(ShareParam params) {
		this.p = params;
	}
}
