/*
 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" and turns such a string into a relative
 * label, using the same pattern both ways.
 */
package com.ralvitor.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间显示
 */
public class TimeStringUtil {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String getDatetime(long time) {
		// A new formatter on each call means no formatter instance is shared between callers.
		return new SimpleDateFormat(FORMAT).format(new Date(time));
	}

	/** 刚刚、N分钟前、N小时前，更早的显示日期 */
	public static String getTimeString(String datetime) {
		try {
			// Whole minutes since the time: 90 gives "1小时前", and a future time goes negative and
			// falls into "刚刚".
			long diff = (System.currentTimeMillis()
					- new SimpleDateFormat(FORMAT).parse(datetime).getTime()) / 60000;
			if (diff < 1) {
				return "刚刚";
			}
			if (diff < 60) {
				return diff + "分钟前";
			}
			if (diff < 24 * 60) {
				return diff / 60 + "小时前";
			}
			// Past a day, the first ten characters are the date part of the pattern; unparseable
			// or short input returns unchanged.
			return datetime.substring(0, 10);
		} catch (Exception e) {
			return datetime;
		}
	}
}
