/*
 * Requests the current user's panel with a constant fragment and parses it with a SimpleXMLHandler
 * built for MyPanelInfo; setParams ignores its argument, so the task can be sent without calling
 * it.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.MyPanelInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

/**
 * 我的面板
 */
public class GetMyPanelTask implements IHttpTask<Object> {

	@Override
	public String getLabel() {
		return "get_my_panel_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new SimpleXMLHandler<MyPanelInfo>(MyPanelInfo.class, false, null);
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_my_panel' v='3.0'></i>";
	}

	@Override
	public void setParams(Object params) {
		// 无参数
	}
}
