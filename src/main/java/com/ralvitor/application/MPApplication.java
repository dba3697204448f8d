/*
 * Holds login state and screen density in static fields shared by the whole process. When the
 * process starts, it asks the special-platform endpoint for client settings and copies the
 * returned skin into ThemeManager.skin.
 */
package com.ralvitor.application;

import android.app.Application;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.maapin.base.theme.ThemeManager;

/**
 * 应用：保存登录的用户，启动时取客户端设置（皮肤）
 */
public class MPApplication extends Application {

	public static MPApplication appContext;
	/** 登录的用户，未登录为null */
	public static UserInfo user;
	public static String userId;
	public static float density = 1;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		// Cached so code without a Context can scale sizes; it stays 1 until onCreate runs.
		density = getResources().getDisplayMetrics().density;
		HttpTaskFactory factory = HttpTaskFactory.getFactory();
		// An error leaves the current skin unchanged.
		factory.sendRequestOfSpecialPL(new SingleTaskHttp(new IDataCallback<ClientDetailInfo>() {
			@Override
			public void onGetData(ClientDetailInfo data) {
				ThemeManager.skin = data.skin;
			}

			@Override
			public void onError(String reason) {
			}
		}), null, factory.createTask(0xF00010));
	}

	public static boolean isLogin() {
		return user != null;
	}

	public void logout() {
		// userId must be cleared too, because request bodies read userId rather than user.
		user = null;
		userId = null;
	}
}
