package com.ralvitor.http.parsers;

import org.xml.sax.helpers.DefaultHandler;

/**
 * 所有任务解析器的基类
 */
public abstract class AbsHandler<T> extends DefaultHandler {

	/** 解析得到的数据 */
	public abstract T getParseredData();
}
