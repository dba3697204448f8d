/*
 * Requests the current user's messages in one merchant's circle, paged by the param's Page, and
 * gives RemarkListHandler the GpMsgInfo class and the element name msg to parse the reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.GpMsgInfo;
import com.ralvitor.http.params.GetGpMsgParam;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.RemarkListHandler;

/**
 * 我在圈子里的留言
 */
public class GetGpMsgTask implements IHttpTask<GetGpMsgParam> {

	private GetGpMsgParam p;

	@Override
	public String getLabel() {
		return "get_gp_msgs_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new RemarkListHandler<GpMsgInfo>(GpMsgInfo.class, "msg");
	}

	@Override
	public String getSubUrl() {
		// Both p and p.page must be set before this runs.
		return "<i n='get_gp_msgs' v='3.0' start='" + p.page.start + "' num='" + p.page.pageSize
				+ "'><poi_id>" + p.poiId + "</poi_id></i>";
	}

	@Override
	public void setParams(GetGpMsgParam params) {
		this.p = params;
	}
}
