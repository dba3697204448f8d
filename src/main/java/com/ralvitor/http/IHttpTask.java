/*
 * The contract each request type fills, so the factory can batch it and route its reply block to a
 * parser.
 */
package com.ralvitor.http;

import com.ralvitor.http.parsers.AbsHandler;

/**
 * 一个请求任务：组装请求串，给出返回数据的标签和解析器
 */
public interface IHttpTask<T> {

	/** 返回数据中本任务的标签，如 remark_poi_v_3_0 */
	String getLabel();

	/** 解析本任务返回数据的解析器 */
	AbsHandler<?> getParser();

	/** 本任务的请求串 <i n='...' v='3.0'>...</i> */
	String getSubUrl();

	void setParams(T params);
}
