/*
 * Requests the replies to one private letter, paged by the Page inside GetGpLetterDetailParam, and
 * reuses GetGpLetterTask's LetterHandler so replies parse into the same GpLetterInfo list as
 * letters.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.GetGpLetterDetailParam;
import com.ralvitor.http.parsers.AbsHandler;

/**
 * 私信的回复
 */
public class GetGpLetterDetailTask implements IHttpTask<GetGpLetterDetailParam> {

	private GetGpLetterDetailParam p;

	@Override
	public String getLabel() {
		return "get_gp_letter_detail_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new GetGpLetterTask.LetterHandler();
	}

	@Override
	public String getSubUrl() {
		// setParams must have supplied p with a non-null page before this runs.
		return "<i n='get_gp_letter_detail' v='3.0' start='" + p.page.start + "' num='"
				+ p.page.pageSize + "'><pid>" + p.pid + "</pid></i>";
	}

	@Override
	public void setParams(GetGpLetterDetailParam params) {
		this.p = params;
	}
}
