/*
 * Lets the user pick sites to sync to. addSyncViews adds one CheckBox per site to a layout, and
 * each box's listener writes its state into a SyncBean, whose getSns later joins the checked
 * names.
 */
package com.ralvitor.logic;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * 同步到微博等：选择要同步的网站
 */
public class SyncLogic {

	/**
	 * NAMES and LABELS are parallel arrays: index i pairs a request name with its label, so both
	 * must keep the same length and order.
	 */
	private static final String[] NAMES = { "sina", "qq", "renren" };
	private static final String[] LABELS = { "新浪微博", "腾讯微博", "人人网" };

	/**
	 * 在layout中为每个网站加一个CheckBox，选中结果记在bean中
	 */
	public static void addSyncViews(Activity act, LinearLayout layout, final SyncBean bean) {
		for (int i = 0; i < NAMES.length; i++) {
			// Copied into a final local so each listener captures its own box's index.
			final int index = i;
			CheckBox cb = new CheckBox(act);
			cb.setText(LABELS[i]);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					bean.checked[index] = isChecked;
				}
			});
			layout.addView(cb);
		}
	}

	/**
	 * 选中的网站
	 */
	public static class SyncBean {

		private boolean[] checked = new boolean[NAMES.length];

		/** 选中的网站名，以","分隔 */
		public String getSns() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < NAMES.length; i++) {
				if (checked[i]) {
					// A comma goes before every name except the first; with the first and third
					// boxes ticked the result is those two names joined by one comma, and with
					// none ticked it is empty.
					if (sb.length() > 0) {
						sb.append(',');
					}
					sb.append(NAMES[i]);
				}
			}
			return sb.toString();
		}
	}
}
