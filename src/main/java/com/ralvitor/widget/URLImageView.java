/*
 * ImageView that downloads a bitmap from a URL on a new background thread. The result is posted to
 * the main thread, and it is shown only if that URL is still the latest one set. Failures leave
 * the current image as it was.
 */
package com.ralvitor.widget;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 从网络地址加载图片的ImageView
 */
public class URLImageView extends ImageView {

	private String url;

	public URLImageView(Context context) {
		super(context);
	}

	public URLImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 在后台线程加载图片；null或""不显示图片 */
	public void setImageURL(final String url) {
		// Recorded before the thread starts, so a later call replaces the URL that finished
		// downloads are checked against.
		this.url = url;
		if (url == null || url.length() == 0) {
			setImageDrawable(null);
			return;
		}
		new Thread() {
			public void run() {
				final Bitmap bm = load(url);
				if (bm != null) {
					// Posted to the main looper because views may only be changed on the UI
					// thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							// Discards a download that finished after a newer URL was set, so an
							// older image cannot overwrite the newer one.
							if (url.equals(URLImageView.this.url)) {
								setImageBitmap(bm);
							}
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Any connection, read or decode failure returns null, and setImageURL then posts nothing.
	 */
	private static Bitmap load(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
