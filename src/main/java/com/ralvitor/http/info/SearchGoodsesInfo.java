/*
 * One goods search hit, with its store flattened into poi_* fields and every value kept as a
 * string.
 */
package com.ralvitor.http.info;

/**
 * 商品搜索结果
 */
public class SearchGoodsesInfo {

	public String id;
	public String name;
	public String price;
	public String image_url;
	public String remark_level;
	public String distance;
	public String poi_id;
	public String poi_name;
	public String poi_addr;
	public String poi_lat;
	public String poi_lon;
}
