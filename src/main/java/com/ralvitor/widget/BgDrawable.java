/*
 * Drawable that fills the whole canvas with one fixed opaque colour, whatever its bounds.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 浅色纯色背景
 */
public class BgDrawable extends Drawable {

	public BgDrawable(Context context) {
	}

	@Override
	public void draw(Canvas canvas) {
		// drawColor fills the whole clip, not just the bounds.
		canvas.drawColor(0xFFF5F5F0);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		// OPAQUE matches the fully opaque fill colour.
		return PixelFormat.OPAQUE;
	}
}
