/*
 * Shows the grade as five circles, the first grade ones in a highlight colour. Taps and drags set
 * the grade from the touch x position when enabled. setGrade clamps the value and redraws, and
 * both code and touch go through it.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 星级（0到5颗星），点击设置星级
 */
public class StarGradeView extends View {

	private static final int MAX = 5;
	private int grade;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public StarGradeView(Context context) {
		super(context);
	}

	public StarGradeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		// Clamped to 0..5, so -3 becomes 0 and 9 becomes 5.
		this.grade = Math.max(0, Math.min(MAX, grade));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 16dp per star: at density 2 the wanted size is 160x32 pixels, which resolveSize then
		// fits to the parent's specs.
		int size = (int) (16 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size * MAX, widthMeasureSpec),
				resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = (float) getWidth() / MAX;
		// Radius is 80% of half the smaller of cell width and height: a 160x32 view gives cells of
		// 32 and radius 12.8.
		float r = Math.min(w, getHeight()) / 2 * 0.8f;
		for (int i = 0; i < MAX; i++) {
			paint.setColor(i < grade ? 0xFFFFB400 : 0xFFCCCCCC);
			canvas.drawCircle(w * i + w / 2, getHeight() / 2f, r, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			// Width 200 and x=50 give ceil(1.25)=2 stars; x=0 gives 0, and drags outside the view
			// are clamped by setGrade.
			setGrade((int) Math.ceil(event.getX() * MAX / getWidth()));
		}
		// Returning true keeps the gesture's MOVE events coming to this view.
		return true;
	}
}
