/*
 * Base for parsers that produce a single result, keep it in public fields, and return the handler
 * itself as the data.
 */
package com.ralvitor.http.parsers;

import org.xml.sax.SAXException;

/**
 * 文本累积在buffer中，由子类在结束标签处读取并清空
 */
public abstract class AbsTaskHandler extends AbsHandler<Object> {

	protected StringBuilder buffer = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text node across several calls, so text is appended rather than
		// replaced.
		buffer.append(ch, start, length);
	}

	protected String getBuffer() {
		// Trimmed, so whitespace between tags is dropped.
		return buffer.toString().trim();
	}

	protected void clearBuffer() {
		buffer.setLength(0);
	}

	/** 子类的数据在其公共字段中 */
	@Override
	public Object getParseredData() {
		return this;
	}
}
