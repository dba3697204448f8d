/*
 * Serializable goods record whose latest remark and owning store are nested objects created up
 * front, so they are never null initially.
 */
package com.ralvitor.http.info;

import java.io.Serializable;

/**
 * 商品
 */
public class GoodInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	/**
	 * Holds the image address; GetGoodsListByPoiidHandler fills it from the image_url tag.
	 */
	public String img;
	public String info;
	public String price;
	public String lastEditTime;
	public String remarkCount;
	/** 最新评论 */
	public RemarkInfo remark = new RemarkInfo();
	/** 所属商家 */
	public PoiInfo poi = new PoiInfo();
}
