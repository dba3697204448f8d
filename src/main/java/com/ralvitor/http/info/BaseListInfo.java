/*
 * Accumulates pages of a list, appending each later page to the existing items.
 */
package com.ralvitor.http.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表：一页的数据，以及是否还有下一页
 */
public class BaseListInfo<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Never null; starts empty.
	 */
	public List<T> list = new ArrayList<T>();
	/** 服务器是否还有更多数据 */
	public boolean hasMore;
	/** 每页条数 */
	public int onceCount = 10;

	public int size() {
		return list.size();
	}

	public T get(int i) {
		return list.get(i);
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	/**
	 * 追加下一页，hasMore取该页的值
	 */
	@SuppressWarnings("unchecked")
	public void addAll(Object page) {
		// Throws ClassCastException if page is not a BaseListInfo. hasMore is overwritten each
		// time, so the last appended page decides whether more can be loaded.
		BaseListInfo<T> p = (BaseListInfo<T>) page;
		list.addAll(p.list);
		hasMore = p.hasMore;
	}

	public boolean remove(Object o) {
		return list.remove(o);
	}
}
