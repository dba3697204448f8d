/*
 * Promotion record whose owning store is created up front, so poi is never null initially.
 */
package com.ralvitor.http.info;

/**
 * 促销
 */
public class PromInfo {

	public String id;
	public String name;
	public String info;
	public String img;
	public String startTime;
	public String thru_date;
	public String count;
	/** 所属商家 */
	public PoiInfo poi = new PoiInfo();
}
