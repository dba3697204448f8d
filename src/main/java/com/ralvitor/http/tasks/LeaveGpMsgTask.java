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
	 * One handler instance is kept per task and returned on every getParser call.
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
		// param must be set before this call. Only info is escaped; the other values are
		// concatenated through their string form.
		return "<i " + "n='make_client_fresh_news' " + "v='3.0'>" + "<parent_id>" + param.pid
		+ "</parent_id>" + "<poi_id>" + param.poiId
		+ "</poi_id>" + "<info>" + escapeXml(param.info)
		+ "</info>" + "<sns_names>" + param.sns
		+ "</sns_names>" + "</i>";
	}

	/**
	 * Escapes the five XML special characters so free text cannot break the request. For example,
	 * "a<b & c" becomes "a&lt;b &amp; c", and null becomes "null".
	 */
	private static String escapeXml(Object value) {
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	@Override
	public void setParams(LeaveGpMsgParam params) {
		this.param = params;
	}

}
