/*
 * Shows the update text from the "updInfo" extra with a download button and, unless the update is
 * forced, a later button. Both buttons share one click handler, which tells them apart by
 * comparing against the stored download field.
 */
package com.ralvitor.maapin.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.base.BaseActivity;

/** 软件更新：显示更新说明，下载打开dldUrl；不是强制更新时可以以后再说 */
public class UpdateAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Kept as a field so onClick can tell it apart from the later button.
	 */
	private Button download;

	@Override
	protected void initContext() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView info = new TextView(this);
		info.setText(getIntent().getStringExtra("updInfo"));
		download = new Button(this);
		download.setText("下载");
		download.setOnClickListener(this);
		layout.addView(info);
		layout.addView(download);
		// A forced update leaves only the download button, so the screen cannot be closed from its
		// own buttons.
		if (!getIntent().getBooleanExtra(IntentExtras.EXTRA_FORCE_UPDATE, false)) {
			Button later = new Button(this);
			later.setText("以后再说");
			later.setOnClickListener(this);
			layout.addView(later);
		}
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		if (v == download) {
			// Hands the "dldUrl" extra to whatever activity handles ACTION_VIEW for that URI.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("dldUrl"))));
		} else {
			// The only other button wired to this listener is the later button.
			finish();
		}
	}
}
