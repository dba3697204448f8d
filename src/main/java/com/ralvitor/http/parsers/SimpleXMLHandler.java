/*
 * Reflection-based parser that copies each tag's trimmed text into the public field of the same
 * name. In list mode it starts an item at every itemTag and appends it when the tag closes;
 * has_more and num outside items update paging. In single mode, one item created up front receives
 * every tag. The result is a BaseListInfo or that item, depending on the mode.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.BaseListInfo;

import java.lang.reflect.Field;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 按标签名填充对象的公共字段。
 * isList为true时，每个itemTag元素是一项，数据为BaseListInfo（has_more、num标签给出分页）；
 * 否则整段数据填充一个对象，itemTag可为null。
 */
public class SimpleXMLHandler<T> extends AbsHandler<Object> {

	private Class<T> cls;
	private boolean isList;
	private String itemTag;
	private T item;
	private BaseListInfo<T> data = new BaseListInfo<T>();
	private StringBuilder sb = new StringBuilder();

	public SimpleXMLHandler(Class<T> cls, boolean isList, String itemTag) {
		this.cls = cls;
		this.isList = isList;
		this.itemTag = itemTag;
		if (!isList) {
			// In single mode the item exists before parsing, so every tag, including has_more, is
			// treated as a field.
			item = newItem();
		}
	}

	private T newItem() {
		try {
			return cls.newInstance();
		} catch (Exception e) {
			// Rethrown unchecked, so construction or parsing fails outright if the class lacks a
			// public no-argument constructor.
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		if (isList && localName.equals(itemTag)) {
			item = newItem();
		}
		// Clearing at each open tag means a parent's end tag sees only the text after its last
		// child.
		sb.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		sb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = sb.toString().trim();
		sb.setLength(0);
		if (isList && localName.equals(itemTag)) {
			data.list.add(item);
			// Cleared so that tags between items reach the paging branches instead of a finished
			// item.
			item = null;
		} else if (item != null) {
			setField(item, localName, value);
		} else if ("has_more".equals(localName)) {
			// Example: the text 1 or true sets true; any other text, such as 0 or yes, sets false.
			data.hasMore = "1".equals(value) || "true".equals(value);
		} else if ("num".equals(localName) && value.length() > 0) {
			// An empty num keeps the default of 10; a non-number throws and aborts the parse.
			data.onceCount = Integer.parseInt(value);
		}
	}

	/**
	 * 给名为name的公共字段赋值，支持String、boolean（1或true）和int；没有该字段时忽略
	 */
	public static void setField(Object o, String name, String value) {
		try {
			// getField finds only public fields, including inherited ones; a missing name throws
			// into the catch.
			Field f = o.getClass().getField(name);
			if (f.getType() == String.class) {
				f.set(o, value);
			} else if (f.getType() == boolean.class) {
				f.setBoolean(o, "1".equals(value) || "true".equals(value));
			} else if (f.getType() == int.class) {
				// Example: text 12 sets an int field to 12, while text abc throws into the catch
				// and leaves the field unchanged.
				f.setInt(o, Integer.parseInt(value));
			}
		} catch (Exception e) {
		}
	}

	@Override
	public Object getParseredData() {
		// In list mode before any parsing, the result is an empty list; in single mode it is the
		// item created up front.
		return isList ? data : item;
	}
}
