/*
 * Adapts the factory's raw callback to IDataCallback: the first handler's parsed data goes to
 * onGetData, and a missing handler or null data becomes an error message.
 */
package com.ralvitor.logic;

import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.parsers.AbsHandler;

/**
 * 单个任务的请求回调：把解析器的数据交给IDataCallback
 */
public class SingleTaskHttp implements IHttpCallback {

	private IDataCallback callback;

	public SingleTaskHttp(IDataCallback callback) {
		this.callback = callback;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onGetData(Object[] taskHandlers) {
		// Only the first entry is read; a null or empty array, or a null first entry, counts as no
		// data.
		Object data = taskHandlers == null || taskHandlers.length == 0 || taskHandlers[0] == null
				? null : ((AbsHandler<?>) taskHandlers[0]).getParseredData();
		if (data == null) {
			onError("获取数据失败，请检查网络状态。");
		} else {
			callback.onGetData(data);
		}
	}

	@Override
	public void onError(String reason) {
		callback.onError(reason);
	}
}
