/*
 * Serializable store record nested inside goods and promotions. Distance and coordinates are kept
 * as the strings received.
 */
package com.ralvitor.http.info;

import java.io.Serializable;

/**
 * 商家（地点）
 */
public class PoiInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String addr;
	public String poi_lat;
	public String poi_lon;
	public String distance;
	/**
	 * Category id and names are kept exactly as the server sends them.
	 */
	public String my_poi_1st_cate_id;
	public String my_poi_2nd_cate_names;
	public String image_url;
	public String kpi1_name;
	public String kpi2_name;
	public String kpi3_name;
	/** 是否名店 */
	public boolean isSpecial;
}
