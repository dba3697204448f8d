/*
 * Gives the folder for camera pictures on external storage and the two image size strings.
 */
package com.ralvitor.util;

import android.os.Environment;

/**
 * 图片存放位置及取图尺寸
 */
public class ImageManager {

	/** 拍照图片存放目录 */
	public static String SDCARD_IMG_PATH = Environment.getExternalStorageDirectory()
			+ "/maapin/img/";

	/** 用户头像尺寸 */
	public static class UserIconSize {
		public static String getSize() {
			// Sizes are plain width-x-height strings.
			return "48x48";
		}
	}

	/** 其他图片尺寸 */
	public static class OtherSize {
		public static String getSize() {
			return "240x240";
		}
	}
}
