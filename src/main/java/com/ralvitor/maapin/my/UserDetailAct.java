/*
 * Profile screen for one user. initContext reads the "user" extra, sets the layout and asks
 * MyLogic for that user's full details by userid while a progress indicator shows. The callback
 * stores the result in currentUser and signals mHandler, which hides the indicator and either
 * fills the views through setUserInfo or shows the error text as a toast.
 */
package com.ralvitor.maapin.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.ralvitor.db.Store;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.my.MyLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.widget.URLImageView;

public class UserDetailAct extends BaseActivity {

	/**
	 * This default stays in place when the intent has no extras, so getUserInfo then asks for an
	 * empty id.
	 */
	private UserInfo currentUser = new UserInfo();
	/**
	 * Message codes sent from the request callback to mHandler.
	 */
	private static  final int MSG_GETUSERINFO_OK =228;
	private static  final int MSG_GETUSERINFO_ERR =229;

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Hides the progress indicator on both success and failure.
			hidePs();
			switch (msg.what) {
			case MSG_GETUSERINFO_OK:
				setUserInfo();
				break;
			case MSG_GETUSERINFO_ERR:
				showToast((CharSequence) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initContext() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getSerializable yields null when the bundle lacks "user", and the null check below
			// then shows a toast and closes the screen.
			currentUser = (UserInfo) bundle.getSerializable("user");
		}
		setContentView(R.layout.user_detail_info);
		if(currentUser != null){
			getUserInfo();
		}else{
			showToast("获取用户信息失败，请稍侯重试");
			finish();
		}
	}
	
	/*获取用户信息*/
	private void getUserInfo(){
		showPs();
		IDataCallback<UserInfo> userCallback = new IDataCallback<UserInfo>() {
			public void onError(String reason) {
				Log.e("getMyInfo", reason);
				mHandler.sendMessage(Message.obtain(mHandler, MSG_GETUSERINFO_ERR, reason));
			}

			public void onGetData(UserInfo data) {
				// currentUser is replaced before the message is sent, so setUserInfo reads the
				// server's data.
				currentUser = data;
				mHandler.sendEmptyMessage(MSG_GETUSERINFO_OK);
			}
		};
		new MyLogic().getInfoByUserId(currentUser.userid, userCallback);
	}
	/*设置用户信息*/
	private void setUserInfo() {
		// The title prefers realName, then username. With both empty, the title is left unchanged.
		if(!TextUtils.isEmpty(currentUser.realName)){
			setTitle(currentUser.realName);
		}else if(!TextUtils.isEmpty(currentUser.username)){
			setTitle(currentUser.username);
		}
		URLImageView iconView = (URLImageView) findViewById(R.id.icon);
		if(!TextUtils.isEmpty(currentUser.image)){
			iconView.setImageURL(currentUser.getUserImage());
		}
		TextView nameView = (TextView) findViewById(R.id.name);
		nameView.setText(currentUser.username);
		TextView sexView = (TextView) findViewById(R.id.sex);
		// The value is appended to the label text already in the layout, for example label plus
		// gender. Running this twice would append the value twice.
		sexView.setText(sexView.getText() + currentUser.gender);
		TextView constellationView = (TextView) findViewById(R.id.constellation);
		// Store.getConstellation maps the numeric constellation id to display text.
		constellationView.setText(constellationView.getText() + Store.getConstellation(currentUser.constellationId));
		TextView cityView = (TextView) findViewById(R.id.city);
		cityView.setText(cityView.getText() + currentUser.cityName);
		try{
			TextView birthView = (TextView) findViewById(R.id.birth);
			// Keeps the first ten characters of birth. A null or shorter value throws and is
			// caught, so the field keeps only its label.
			birthView.setText(birthView.getText() + currentUser.birth.substring(0, 10));
		}catch(Exception e){
			
		}
	}
}
