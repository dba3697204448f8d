/*
 * Builds endpoint addresses from one system property, and sends users who are not logged in to the
 * login screen.
 */
package com.ralvitor.http;

import android.app.Activity;
import android.content.Intent;

import com.ralvitor.application.MPApplication;
import com.ralvitor.maapin.settings.account.LoginAct;

/**
 * 服务器地址及登录检查
 */
public class HttpConfig {

	/** 服务器地址的设置项（系统属性），默认为本机 */
	public static final String SERVER_PROPERTY = "maapin.server";

	public static String getServerUrl() {
		// Both endpoints share the same base, so changing the property moves the main and
		// special-platform addresses together.
		return System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8088") + "/main";
	}

	/** 特殊平台的地址 */
	public static String getSpecialPLUrl() {
		return System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8088") + "/pl";
	}

	/**
	 * 未登录时转到登录界面
	 * 
	 * @return true 未登录
	 */
	public static boolean checkAndToLogin(Activity act) {
		if (MPApplication.isLogin()) {
			return false;
		}
		// This only starts the login activity; the caller must stop its own action when true is
		// returned.
		act.startActivity(new Intent(act, LoginAct.class));
		return true;
	}
}
