/*
 * Login screen: onCreate builds name, password and button fields in code. The button sends request
 * task 0x1001 with the two strings. Success stores the returned UserInfo in MPApplication and
 * closes the screen. Failure hides the progress indicator and shows the server's reason as a
 * toast, leaving the screen open for another try.
 */
package com.ralvitor.maapin.settings.account;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.maapin.base.BaseActivity;

/**
 * 登录：成功后保存用户并关闭，失败显示服务器的提示
 */
public class LoginAct extends BaseActivity implements View.OnClickListener {

	private EditText name;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is built here after super.onCreate rather than in initContext, so the base
		// class's hook stays empty for this screen.
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		name = new EditText(this);
		name.setHint("用户名");
		name.setSingleLine();
		password = new EditText(this);
		password.setHint("密码");
		// Password variation masks the typed characters.
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button login = new Button(this);
		login.setText("登录");
		login.setOnClickListener(this);
		layout.addView(name);
		layout.addView(password);
		layout.addView(login);
		setContentView(layout);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		IHttpTask t = HttpTaskFactory.getFactory().createTask(0x1001);
		// Parameters go as a two-element array, name first and password second; AppCase.login
		// sends the same shape.
		t.setParams(new String[] { name.getText().toString(), password.getText().toString() });
		showPs();
		// SingleTaskHttp wraps the callback and the factory sends the task; the progress indicator
		// shown just before is hidden in both outcomes.
		HttpTaskFactory.getFactory().sendRequest(new SingleTaskHttp(new IDataCallback<UserInfo>() {
			@Override
			public void onGetData(UserInfo data) {
				// The user statics are written on the callback's thread before the UI hop, so they
				// are set by the time finish runs.
				MPApplication.user = data;
				MPApplication.userId = data.userid;
				runOnUiThread(new Runnable() {
					public void run() {
						hidePs();
						finish();
					}
				});
			}

			@Override
			public void onError(final String reason) {
				// On failure the activity stays open, so the user can correct the fields and tap
				// again.
				runOnUiThread(new Runnable() {
					public void run() {
						hidePs();
						showToast(reason);
					}
				});
			}
		}), t);
	}
}
