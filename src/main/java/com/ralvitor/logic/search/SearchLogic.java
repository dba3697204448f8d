/*
 * Wraps a merchant's remark and check-in requests. The two remark lists share getRemarks, which
 * differs only by factory code and marks each remark with isSpecial. Every request goes out
 * through send, which picks the special or the ordinary factory path.
 */
package com.ralvitor.logic.search;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.PoiRemarkInfo;
import com.ralvitor.http.params.CheckinParams;
import com.ralvitor.http.params.RemarkPoiParams;
import com.ralvitor.http.tasks.CheckinTask;
import com.ralvitor.http.tasks.GetRemarkListTask;
import com.ralvitor.http.tasks.RemarkPoiTask;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;

/**
 * 商家的评论与签到；isSpecial为true时发往特殊平台
 */
public class SearchLogic {

	private HttpTaskFactory factory = HttpTaskFactory.getFactory();

	/** 评论的回复 */
	public void getRemarkReplyList(IDataCallback<BaseListInfo<PoiRemarkInfo>> callback,
			String remarkId, int start, boolean isSpecial) {
		// Same list shape as getPoiRemarks; only the factory code differs, and remarkId fills the
		// id slot.
		getRemarks(0x1044, callback, remarkId, start, isSpecial);
	}

	/** 商家的评论 */
	public void getPoiRemarks(IDataCallback<BaseListInfo<PoiRemarkInfo>> callback, String poiId,
			int start, boolean isSpecial) {
		getRemarks(0x1041, callback, poiId, start, isSpecial);
	}

	/**
	 * 评论商家或回复评论，返回服务器的说明
	 * 
	 * @param filePath 图片路径，可为null
	 */
	public void postRemarkPoi(IDataCallback<String> callback, RemarkPoiParams params,
			String filePath, boolean isSpecial) {
		RemarkPoiTask task = (RemarkPoiTask) factory.createTask(0x1040);
		task.setParams(params);
		// The image path may be null; send forwards it to whichever path isSpecial selects.
		send(new SingleTaskHttp(callback), filePath, isSpecial, task);
	}

	/**
	 * 签到，返回服务器的说明
	 * 
	 * @param filePath 图片路径，可为null
	 */
	public void postCheckinPoi(IDataCallback<String> callback, CheckinParams params,
			String filePath, boolean isSpecial) {
		CheckinTask task = (CheckinTask) factory.createTask(0x1018);
		task.setParams(params);
		send(new SingleTaskHttp(callback), filePath, isSpecial, task);
	}

	private void getRemarks(int code, final IDataCallback<BaseListInfo<PoiRemarkInfo>> callback,
			String id, int start, final boolean isSpecial) {
		GetRemarkListTask task = (GetRemarkListTask) factory.createTask(code);
		// start becomes text, so 0 gives {"0", id}, matching GetRemarkListTask's {start, id}
		// order.
		task.setParams(new String[] { "" + start, id });
		// List requests send no image, so the path passed below is null.
		send(new SingleTaskHttp(new IDataCallback<BaseListInfo<PoiRemarkInfo>>() {
			@Override
			public void onGetData(BaseListInfo<PoiRemarkInfo> data) {
				// SingleTaskHttp calls onGetData only with non-null data; every remark carries the
				// same isSpecial the request used.
				for (PoiRemarkInfo r : data.list) {
					r.isSpecial = isSpecial;
				}
				callback.onGetData(data);
			}

			@Override
			public void onError(String reason) {
				callback.onError(reason);
			}
		}), null, isSpecial, task);
	}

	private void send(SingleTaskHttp cb, String filePath, boolean isSpecial, IHttpTask<?> task) {
		// true goes to sendRequestOfSpecialPL and false to sendRequest, both with the same
		// callback, path and task.
		if (isSpecial) {
			factory.sendRequestOfSpecialPL(cb, filePath, task);
		} else {
			factory.sendRequest(cb, filePath, task);
		}
	}
}
