/*
 * Receives one request's outcome: either the parsed data or an error reason.
 */
package com.ralvitor.logic;

/**
 * 数据回调，在请求线程中调用
 */
public interface IDataCallback<T> {

	void onGetData(T data);

	void onError(String reason);
}
