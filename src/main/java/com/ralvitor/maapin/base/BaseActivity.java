/*
 * Base screen that stores the activity and application contexts, then hands layout to the
 * initContext hook. It also holds the single progress dialog shared by showPsDialog and
 * hidePsDialog, and offers short toasts.
 */
package com.ralvitor.maapin.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;

/**
 * 所有界面的基类：进度提示、Toast，onCreate中调用initContext
 */
public class BaseActivity extends Activity {

	protected Context baseContext;
	protected MPApplication appContext;
	private ProgressDialog psDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both context fields are set before initContext runs, so subclasses can use them while
		// building their layout.
		baseContext = this;
		appContext = MPApplication.appContext;
		initContext();
	}

	/** 子类在此设置界面 */
	protected void initContext() {
	}

	public void showPs() {
		setProgressBarIndeterminateVisibility(true);
	}

	public void hidePs() {
		setProgressBarIndeterminateVisibility(false);
	}

	public void showPsDialog(String msg) {
		// Dismisses any earlier dialog first, so psDialog only ever refers to the one dialog on
		// screen.
		hidePsDialog();
		psDialog = ProgressDialog.show(this, null, msg, true);
	}

	public void hidePsDialog() {
		// Safe to call repeatedly: after the first dismiss the field is null and later calls do
		// nothing.
		if (psDialog != null) {
			psDialog.dismiss();
			psDialog = null;
		}
	}

	public void showToast(CharSequence s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}
}
