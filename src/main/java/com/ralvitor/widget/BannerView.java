/*
 * A View that measures to zero in both directions, so it takes no layout space, and always reports
 * no current link.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 广告条的占位：广告服务不在此实现，不显示广告
 */
public class BannerView extends View {

	public BannerView(Context context) {
		super(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs, so the view is 0x0 whatever layout it sits in.
		setMeasuredDimension(0, 0);
	}

	/** 当前广告的链接，没有广告为null */
	public String getCurrentLink() {
		return null;
	}
}
