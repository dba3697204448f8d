/*
 * Wraps the circle requests for screens. Each method asks the HttpTaskFactory for a task by its
 * code, casts it to the expected class, calls setParams and sends it with a SingleTaskHttp
 * wrapping the caller's callback. setParams must come before sending, because the tasks read their
 * params when they build the request fragment. leaveMsg also passes an optional image path.
 */
package com.ralvitor.logic.gp;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.info.GpMsgInfo;
import com.ralvitor.http.info.GpUserInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.params.GetGpLetterDetailParam;
import com.ralvitor.http.params.GetGpMsgParam;
import com.ralvitor.http.params.GetGpUsersParam;
import com.ralvitor.http.params.GetMyGpLetterParam;
import com.ralvitor.http.params.GpLetterParam;
import com.ralvitor.http.params.LeaveGpMsgParam;
import com.ralvitor.http.params.Page;
import com.ralvitor.http.tasks.DelGpLetterTask;
import com.ralvitor.http.tasks.GetGpLetterDetailTask;
import com.ralvitor.http.tasks.GetGpLetterTask;
import com.ralvitor.http.tasks.GetGpLetterTask.GpLetterInfo;
import com.ralvitor.http.tasks.GetGpMsgTask;
import com.ralvitor.http.tasks.GetGpUsersTask;
import com.ralvitor.http.tasks.GetMyGpsTask;
import com.ralvitor.http.tasks.LeaveGpMsgTask;
import com.ralvitor.http.tasks.SendGpLetterTask;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;

import java.util.ArrayList;

/**
 * 圈子：私信、留言、成员
 */
public class GroupLogic {

	/**
	 * Obtained once when the object is created and used for every request it sends.
	 */
	private HttpTaskFactory factory = HttpTaskFactory.getFactory();

	/** 删除私信，返回服务器的说明 */
	public void delLetter(String id, IDataCallback<String> callback) {
		// The cast must match the class the factory returns for this code, or a ClassCastException
		// is thrown before anything is sent.
		DelGpLetterTask task = (DelGpLetterTask) factory.createTask(0xF00034);
		task.setParams(id);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}

	/** 我在圈子里的私信 */
	public void getMyLetters(GetMyGpLetterParam param,
			IDataCallback<ArrayList<GpLetterInfo>> callback) {
		// GetGpLetterTask reads the param's page and poi id in getSubUrl, so both must be filled.
		GetGpLetterTask task = (GetGpLetterTask) factory.createTask(0xF00031);
		task.setParams(param);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}

	/** 私信的回复 */
	public void getGpLetterDetail(GetGpLetterDetailParam param,
			IDataCallback<ArrayList<GpLetterInfo>> callback) {
		// Replies parse through GetGpLetterTask's LetterHandler, so the callback gets the same
		// GpLetterInfo list type as getMyLetters.
		GetGpLetterDetailTask task = (GetGpLetterDetailTask) factory.createTask(0xF00032);
		task.setParams(param);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}

	/** 发私信，返回服务器的说明 */
	public void sendGpMsg(GpLetterParam param, IDataCallback<String> callback) {
		// SendGpLetterTask escapes the letter text itself, so the caller passes it raw.
		SendGpLetterTask task = (SendGpLetterTask) factory.createTask(0xF00033);
		task.setParams(param);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}

	/** 我在圈子里的留言 */
	public void getMyMsgs(GetGpMsgParam param, IDataCallback<ArrayList<GpMsgInfo>> callback) {
		GetGpMsgTask task = (GetGpMsgTask) factory.createTask(0xF00035);
		task.setParams(param);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}

	/**
	 * 留言，返回服务器的说明
	 * 
	 * @param filePath 图片路径，可为null
	 */
	public void leaveMsg(LeaveGpMsgParam param, IDataCallback<String> callback, String filePath) {
		LeaveGpMsgTask task = (LeaveGpMsgTask) factory.createTask(0xF00030);
		task.setParams(param);
		// This overload also takes the image path, which is passed on unchanged even when it is
		// null.
		factory.sendRequest(new SingleTaskHttp(callback), filePath, task);
	}

	/** 圈子成员 */
	public void getGpUsers(GetGpUsersParam param, IDataCallback<ArrayList<GpUserInfo>> callback) {
		GetGpUsersTask task = (GetGpUsersTask) factory.createTask(0xF00036);
		task.setParams(param);
		// SingleTaskHttp turns null data into an error, so the callback gets either a list or a
		// reason.
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}

	/** 我的圈子：当前用户是成员的商家 */
	public void getMyGps(Page page, IDataCallback<ArrayList<PoiInfo>> callback) {
		GetMyGpsTask task = (GetMyGpsTask) factory.createTask(0xF00037);
		task.setParams(page);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}
}
