/*
 * Builds the make_client_fresh_news request from a LeaveGpMsgParam and reads the reply with a
 * ResultHandler. setParams must run before getSubUrl, which reads the stored param.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.LeaveGpMsgParam;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.ResultHandler;

/**
 * 留言给旺铺
 * 
 */
public class LeaveGpMsgTask implements IHttpTask<LeaveGpMsgParam> {

	private LeaveGpMsgParam param;
	/**
	 * There is one handler per task, and every getParser call returns it, so reusing the task
	 * reuses its parse state.
	 */
	private ResultHandler handler = new ResultHandler();

	@Override
	public String getLabel() {
		return "make_client_fresh_news_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		return "<i " + "n='make_client_fresh_news' " + "v='3.0'>" + "<parent_id>" + param.pid
		+ "</parent_id>" + "<poi_id>" + param.poiId
		+ "</poi_id>" + "<info>" + TaskUtil.escapeXml(param.info)
		+ "</info>" + "<sns_names>" + param.sns
		+ "</sns_names>" + "</i>";
	}

	@Override
	public void setParams(LeaveGpMsgParam params) {
		this.param = params;
	}

}
