/*
 * Sends a private letter, or a reply to one, within a merchant's circle, carrying the user,
 * recipient and poi ids plus the escaped text, and reads the outcome with ResultHandler.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.GpLetterParam;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.ResultHandler;

/**
 * 发私信或回复私信
 */
public class SendGpLetterTask implements IHttpTask<GpLetterParam> {

	private GpLetterParam p;

	@Override
	public String getLabel() {
		return "send_gp_letter_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new ResultHandler();
	}

	@Override
	public String getSubUrl() {
		// info passes through escapeXml, so a & b becomes a &amp; b; the three ids are inserted as
		// given.
		return "<i n='send_gp_letter' v='3.0'><user_id>" + p.userId + "</user_id><rec_id>"
				+ p.recId + "</rec_id><poi_id>" + p.poiId + "</poi_id><info>"
				+ TaskUtil.escapeXml(p.info) + "</info></i>";
	}

	@Override
	public void setParams(GpLetterParam params) {
		this.p = params;
	}
}
