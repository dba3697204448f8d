/*
 * Deletes one letter by id. The reply goes to ResultHandler, so the parsed data is the desc text.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.ResultHandler;

/**
 * 删除私信，参数为私信id
 */
public class DelGpLetterTask implements IHttpTask<String> {

	private String id;

	@Override
	public String getLabel() {
		return "del_gp_letter_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new ResultHandler();
	}

	@Override
	public String getSubUrl() {
		// The id is placed as given; setParams must run before the factory builds the body.
		return "<i n='del_gp_letter' v='3.0'><id>" + id + "</id></i>";
	}

	@Override
	public void setParams(String params) {
		this.id = params;
	}
}
