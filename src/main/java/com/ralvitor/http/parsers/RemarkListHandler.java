/*
 * Generic list parser for remark-like items. Each itemTag element creates a fresh instance of the
 * given class, child tags fill its fields, and the closing itemTag appends it to the list. The
 * class argument lets subclasses produce RemarkInfo subtypes such as GpMsgInfo.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.RemarkInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 评论类的列表：每个itemTag元素为一项，user_*标签填入其user
 */
public class RemarkListHandler<T extends RemarkInfo> extends AbsListHandler<T> {

	private Class<T> cls;
	private String itemTag;

	public RemarkListHandler(Class<T> cls, String itemTag) {
		this.cls = cls;
		this.itemTag = itemTag;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		if (itemTag.equals(localName)) {
			try {
				// Needs a public no-argument constructor. A failure becomes a SAXException, which
				// aborts the whole parse and therefore fails the whole request.
				info = cls.newInstance();
			} catch (Exception e) {
				throw new SAXException(e);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Holds all text since the previous end tag, trimmed so whitespace between tags is
		// dropped.
		String v = sb.toString().trim();
		// The item's own closing tag appends it; tags not listed below are ignored.
		if (itemTag.equals(localName)) {
			list.add(info);
		} else if ("id".equals(localName)) {
			info.id = v;
		} else if ("info".equals(localName)) {
			info.info = v;
		} else if ("image_url".equals(localName)) {
			info.img = v;
		} else if ("created_at".equals(localName)) {
			info.createdAt = v;
		} else if ("reply_counts".equals(localName)) {
			info.replyNum = v;
		} else if ("user_id".equals(localName)) {
			info.user.userid = v;
		} else if ("user_name".equals(localName)) {
			info.user.username = v;
		} else if ("user_image_url".equals(localName)) {
			info.user.image = v;
		}
		sb.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		sb.append(ch, start, length);
	}
}
