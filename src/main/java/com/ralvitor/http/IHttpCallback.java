/*
 * Receives the single outcome of one batched request.
 */
package com.ralvitor.http;

/**
 * 请求回调，在请求线程中调用
 */
public interface IHttpCallback {

	/** taskHandlers: 各任务的解析器，顺序同发送的任务 */
	void onGetData(Object[] taskHandlers);

	void onError(String reason);
}
