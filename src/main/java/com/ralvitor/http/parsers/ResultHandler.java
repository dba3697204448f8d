/*
 * Keeps only the text of desc, and returns that string rather than the handler as the parsed data.
 */
package com.ralvitor.http.parsers;

import org.xml.sax.SAXException;

/**
 * 操作结果：服务器的说明文字
 */
public class ResultHandler extends AbsTaskHandler {

	public String desc;

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("desc".equals(localName)) {
			desc = getBuffer();
		}
		// Cleared after every end tag, so desc holds only its own text.
		clearBuffer();
	}

	@Override
	public Object getParseredData() {
		return desc;
	}
}
