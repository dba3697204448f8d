/*
 * Drawable that fills with a base colour and draws 20-pixel squares of a second colour in a
 * checkerboard, shifting every other row by one square.
 */
package com.ralvitor.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 两种浅色相间的20px方格背景
 */
public class ChequerDrawable extends Drawable {

	private static final int SIZE = 20;
	private final Paint paint = new Paint();

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		canvas.drawColor(0xFFF7F7F7);
		paint.setColor(0xFFEDEDED);
		for (int y = b.top; y < b.bottom; y += SIZE) {
			// Odd rows start one square in; with bounds from (0,0), row y=0 draws at x=0,40,80 and
			// row y=20 draws at x=20,60,100.
			for (int x = b.left + ((y - b.top) / SIZE % 2) * SIZE; x < b.right; x += 2 * SIZE) {
				// Squares on the right and bottom edges may extend past the bounds.
				canvas.drawRect(x, y, x + SIZE, y + SIZE, paint);
			}
		}
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
}
