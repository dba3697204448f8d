/*
 * Store remark request fields; the three kpi levels are strings, like every other field.
 */
package com.ralvitor.http.params;

/**
 * 评论商家，parent_id为"0"时是新评论
 */
public class RemarkPoiParams {
	public String parent_id;
	public String poi_id;
	public String info;
	public String sns_names;
	public String kpi1_level;
	public String kpi2_level;
	public String kpi3_level;
}
