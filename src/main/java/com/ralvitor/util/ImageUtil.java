/*
 * Static helpers that launch the gallery or camera for a result, map a picked Uri to a file path,
 * decode a file with power-of-two downsampling, scale a bitmap to a longest side and write it as
 * JPEG. The results come back through the caller activity's onActivityResult with the given
 * request code.
 */
package com.ralvitor.util;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

/**
 * 取图、缩放及保存图片
 */
public class ImageUtil {

	/** 从图库选图 */
	public static void intentToGetImg(Activity act, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		act.startActivityForResult(intent, requestCode);
	}

	/** 拍照，结果带Bitmap "data" */
	public static void toGetImgFromCamera(Activity act, int requestCode) {
		act.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
	}

	/** 图片Uri对应的文件路径 */
	public static String getImagePath(Activity act, Uri uri) {
		// Non-content Uris, such as file Uris, already carry the path.
		if (!"content".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] cols = { MediaStore.Images.Media.DATA };
		// For content Uris, the media store's DATA column holds the file path.
		Cursor c = act.getContentResolver().query(uri, cols, null, null, null);
		if (c == null) {
			return null;
		}
		try {
			// An empty result gives null; the finally block closes the cursor on every path.
			return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(cols[0])) : null;
		} finally {
			c.close();
		}
	}

	/** 读取图片，按2的幂缩小到两边都不超过 max*10 */
	public static Bitmap getBitmap(String path, int max) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// First pass reads only the dimensions, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Example with max 48, so a limit of 480, and a 2000x1500 file: sample goes 1, 2, 4, 8,
		// and stops at 8 because 250x187 fits.
		while (opts.outWidth / sample > max * 10 || opts.outHeight / sample > max * 10) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		// The second decode reuses the same options with bounds-only off and the chosen sample
		// size.
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 等比缩放到最长边为maxSide */
	public static Bitmap getScaleBm(int maxSide, Bitmap bm) {
		// The scale can also enlarge: a 400x300 bitmap with maxSide 100 gives 0.25 and 100x75,
		// while a 50x40 bitmap gives 2 and 100x80.
		float scale = (float) maxSide / Math.max(bm.getWidth(), bm.getHeight());
		// Each side is kept at least 1 pixel, so very thin images still produce a valid bitmap.
		return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
				Math.max(1, Math.round(bm.getHeight() * scale)), true);
	}

	/** 存为JPEG */
	public static boolean saveBitmap(Bitmap bm, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// Quality 80; returns compress's own result, and any exception, including from
				// opening the file, gives false.
				return bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isSDCardExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
