/*
 * Base for list parsers: subclasses share one current item, the result list and a text buffer, and
 * the list itself is returned as the data.
 */
package com.ralvitor.http.parsers;

import java.util.ArrayList;

/**
 * 列表解析器：子类在开始标签处新建info，在结束标签处把它加入list；文本由子类累积到sb
 */
public abstract class AbsListHandler<T> extends AbsHandler<ArrayList<T>> {

	protected T info;
	/**
	 * Public and never reset, so one handler instance should parse only one reply.
	 */
	public ArrayList<T> list = new ArrayList<T>();
	protected StringBuilder sb = new StringBuilder();

	@Override
	public ArrayList<T> getParseredData() {
		return list;
	}
}
