/*
 * Holds the three rating labels as plain strings, one per field.
 */
package com.ralvitor.http.info;

/**
 * 商家的三项评分名称
 */
public class KpiNameInfo {

	public String kpi1_name;
	public String kpi2_name;
	public String kpi3_name;
}
