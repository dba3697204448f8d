/*
 * Posts a goods comment, or a reply to one, identified by parent id and goods id, and reads the
 * outcome with ResultHandler.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.GoodsRemarkParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.ResultHandler;

/**
 * 评论商品或回复商品评论
 */
public class RemarkGoodsTask implements IHttpTask<GoodsRemarkParams> {

	private GoodsRemarkParams p;

	@Override
	public String getLabel() {
		return "remark_goods_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new ResultHandler();
	}

	@Override
	public String getSubUrl() {
		// The free-text info passes through escapeXml; a null info is sent as the text null.
		return "<i n='remark_goods' v='3.0'><parent_id>" + p.pid + "</parent_id><goods_id>"
				+ p.gid + "</goods_id><info>" + TaskUtil.escapeXml(p.info) + "</info></i>";
	}

	@Override
	public void setParams(GoodsRemarkParams params) {
		this.p = params;
	}
}
