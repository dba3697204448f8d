/*
 * Serializable remark record shared by store remarks and a user's goods remarks, so either the
 * store or the goods fields may be empty.
 */
package com.ralvitor.http.info;

import java.io.Serializable;

/**
 * 商家评论（或用户写的商品评论）
 */
public class PoiRemarkInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String poi_id;
	public String poi_name;
	public String user_id;
	public String user_name;
	public String user_image_url;
	public String info;
	public String image_url;
	public String created_at;
	public String reply_counts;
	/** 0..50，星级×10 */
	public String kpi_level;
	public String goods_id;
	public String goods_name;
	/**
	 * Defaults to false when not set.
	 */
	public boolean isSpecial;
}
