/*
 * Builds views in code: a centred "更多…" footer text, a one-pixel divider in the app's divider
 * colour, or a divider whose look comes from a drawable resource.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvitor.maapin.R;

/**
 * 列表底部“更多”及分隔线
 */
public class ViewUtil {

	public static TextView getFooterView(Context context) {
		TextView tv = new TextView(context);
		tv.setText("更多…");
		tv.setGravity(Gravity.CENTER);
		// 12dp of padding on every side, converted to pixels with the screen density.
		int p = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(p, p, p, p);
		return tv;
	}

	/** 1px的分隔线 */
	public static View getDivider(Context context) {
		View v = new View(context);
		v.setBackgroundColor(context.getResources().getColor(R.color.divider_color));
		// The layout params are LinearLayout ones, so the fixed one-pixel height applies when the
		// divider is added to a LinearLayout.
		v.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return v;
	}

	/** 以图片为背景的分隔线 */
	public static View getDivider(Context context, int drawableRes) {
		ImageView v = new ImageView(context);
		v.setBackgroundResource(drawableRes);
		// Wrap-content height, so the drawable's own height sets the divider's thickness.
		v.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return v;
	}
}
