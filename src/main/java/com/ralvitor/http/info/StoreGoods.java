/*
 * Flat record of a famous-store goods item, with its store id and name.
 */
package com.ralvitor.http.info;

/**
 * 名店商品
 */
public class StoreGoods {

	public String id;
	public String name;
	public String price;
	public String image_url;
	public String poi_id;
	public String poi_name;
}
