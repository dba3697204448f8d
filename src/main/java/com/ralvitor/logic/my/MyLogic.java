/*
 * Wraps the check-in, panel and user-info requests. Each method fetches a task from
 * HttpTaskFactory by code, sets its params and sends it through SingleTaskHttp. The merchant
 * check-in call also marks every check-in with isSpecial and takes the special send path when that
 * flag is set.
 */
package com.ralvitor.logic.my;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.info.CheckinInfo;
import com.ralvitor.http.info.MyPanelInfo;
import com.ralvitor.http.info.PoiCheckinsInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.http.params.GetCheckinListParam;
import com.ralvitor.http.tasks.GetMyPanelTask;
import com.ralvitor.http.tasks.GetPoiCheckinsTask;
import com.ralvitor.http.tasks.GetUserCheckinsTask;
import com.ralvitor.http.tasks.GetUserInfoTask;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;

/**
 * 我的：签到、面板、用户信息
 */
public class MyLogic {

	private HttpTaskFactory factory = HttpTaskFactory.getFactory();

	/**
	 * 商家的签到，数据为PoiCheckinsInfo；lastTime不发送
	 */
	public void getCheckinsByPoi(final IDataCallback callback, int start, String poiId,
			String lastTime, final boolean isSpecial) {
		GetPoiCheckinsTask task = (GetPoiCheckinsTask) factory.createTask(0x1016);
		// The task wants {start, poiId} as text, so start is turned into a string; for example 20
		// becomes "20".
		task.setParams(new String[] { "" + start, poiId });
		SingleTaskHttp cb = new SingleTaskHttp(new IDataCallback<PoiCheckinsInfo>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onGetData(PoiCheckinsInfo data) {
				// data is never null here, since SingleTaskHttp routes null to onError; each
				// check-in is tagged before the caller sees the list.
				for (CheckinInfo c : data.check_ins.list) {
					c.isSpecial = isSpecial;
				}
				callback.onGetData(data);
			}

			@Override
			public void onError(String reason) {
				callback.onError(reason);
			}
		});
		if (isSpecial) {
			factory.sendRequestOfSpecialPL(cb, null, task);
		} else {
			factory.sendRequest(cb, task);
		}
	}

	/**
	 * 用户的签到，数据为UserCheckinsInfo；lastTime不发送
	 */
	public void getCheckinsByUid(IDataCallback callback, int start, String uid, String lastTime) {
		GetUserCheckinsTask task = (GetUserCheckinsTask) factory.createTask(0x1017);
		GetCheckinListParam param = new GetCheckinListParam();
		param.user_id = uid;
		// start and user_id go into GetCheckinListParam, which GetUserCheckinsTask reads when it
		// builds the fragment.
		param.start = start;
		task.setParams(param);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}

	/** 我的面板 */
	public void getMyPanel(IDataCallback<MyPanelInfo> callback) {
		// The panel task needs no params, so it is sent without a cast or setParams.
		factory.sendRequest(new SingleTaskHttp(callback), factory.createTask(0x1050));
	}

	/** 用户信息 */
	public void getInfoByUserId(String userId, IDataCallback<UserInfo> callback) {
		GetUserInfoTask task = (GetUserInfoTask) factory.createTask(0x1051);
		task.setParams(userId);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}
}
