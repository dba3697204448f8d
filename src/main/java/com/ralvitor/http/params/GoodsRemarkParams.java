/*
 * Goods remark request fields: parent remark, goods id and text.
 */
package com.ralvitor.http.params;

/**
 * 评论商品，pid为回复的评论
 */
public class GoodsRemarkParams {
	public String pid;
	public String gid;
	public String info;
}
