/*
 * Serves several remark lists through one class: the constructor fixes the request name and the
 * element that carries the id, setParams supplies {start, id}, and replies parse into
 * PoiRemarkInfo items.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.PoiRemarkInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

/**
 * 评论列表（商家的评论、用户的评论、评论的回复），参数 {start, id}
 */
public class GetRemarkListTask implements IHttpTask<String[]> {

	private String name;
	private String idTag;
	private String[] p;

	/**
	 * @param name 请求名
	 * @param idTag id 的标签名
	 */
	public GetRemarkListTask(String name, String idTag) {
		this.name = name;
		this.idTag = idTag;
	}

	@Override
	public String getLabel() {
		return name + "_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new SimpleXMLHandler<PoiRemarkInfo>(PoiRemarkInfo.class, true, "remark");
	}

	@Override
	public String getSubUrl() {
		// With name x_list, idTag item_id and {"10", "5"}, this gives start='10' num='10' with
		// <item_id>5</item_id>, and getLabel gives x_list_v_3_0.
		return "<i n='" + name + "' v='3.0' start='" + p[0] + "' num='10'><" + idTag + ">" + p[1]
				+ "</" + idTag + "></i>";
	}

	@Override
	public void setParams(String[] params) {
		this.p = params;
	}
}
