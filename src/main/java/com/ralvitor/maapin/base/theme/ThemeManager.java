/*
 * Keeps the current skin as a shared static and turns a background colour string into an int,
 * falling back to a fixed colour.
 */
package com.ralvitor.maapin.base.theme;

import android.graphics.Color;

import com.ralvitor.http.info.ClientDetailInfo;

/**
 * 当前皮肤，取到客户端设置前为空皮肤
 */
public class ThemeManager {

	public static ClientDetailInfo.Skin skin = new ClientDetailInfo.Skin();

	/** 没有该颜色时的默认颜色 */
	public static final int DEFAULT_COLOR = 0xFF3A7BC8;

	public static int getColor(ClientDetailInfo.BgColor bgColor) {
		try {
			// A null or malformed colour string makes parseColor throw, and the catch returns
			// DEFAULT_COLOR instead.
			return Color.parseColor(bgColor.color);
		} catch (Exception e) {
			return DEFAULT_COLOR;
		}
	}
}
