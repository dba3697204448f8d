/*
 * Small helpers for closing the activity, parsing ints with a zero fallback and adding a size
 * query parameter to an image URL.
 */
package com.ralvitor.util;

import android.app.Activity;

/**
 * 杂项工具
 */
public class YeetouchUtil {

	/** 退出程序 */
	public static void exit(Activity act) {
		act.finish();
	}

	/** 转为整数，失败为0 */
	public static int getIntFromString(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/** 取指定尺寸图片的地址 */
	public static String getSizedImg(String url, String size) {
		if (url == null || url.length() == 0) {
			return url;
		}
		// "a.jpg" with "48x48" becomes "a.jpg?size=48x48", and "a.jpg?x=1" becomes
		// "a.jpg?x=1&size=48x48".
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + "size=" + size;
	}
}
