/*
 * Maps constellation ids to fixed display names.
 */
package com.ralvitor.db;

/**
 * 固定数据
 */
public class Store {

	private static final String[] CONSTELLATIONS = { "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座" };

	/**
	 * 星座id为"1".."12"，其他返回""
	 */
	public static String getConstellation(String constellationId) {
		try {
			// Id "1" maps to index 0. A non-number, null, or a value outside 1..12 throws and is
			// caught.
			return CONSTELLATIONS[Integer.parseInt(constellationId) - 1];
		} catch (Exception e) {
			return "";
		}
	}
}
