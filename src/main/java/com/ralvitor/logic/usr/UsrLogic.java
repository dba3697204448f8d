/*
 * Adds or removes a friend: both public methods call friend with their own factory code, which
 * builds a FriendTask with the user id and sends it through SingleTaskHttp.
 */
package com.ralvitor.logic.usr;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.tasks.FriendTask;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;

/**
 * 用户相关：好友
 */
public class UsrLogic {

	private HttpTaskFactory factory = HttpTaskFactory.getFactory();

	/** 加好友，返回服务器的说明 */
	public void addFriend(String userId, IDataCallback<String> callback) {
		friend(0x1060, userId, callback);
	}

	/** 删好友，返回服务器的说明 */
	public void delFriend(String userId, IDataCallback<String> callback) {
		friend(0x1061, userId, callback);
	}

	private void friend(int code, String userId, IDataCallback<String> callback) {
		// Both codes must map to FriendTask, or the cast throws a ClassCastException.
		FriendTask task = (FriendTask) factory.createTask(code);
		task.setParams(userId);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}
}
