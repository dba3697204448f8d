/*
 * Builds one GoodInfo per goods element, copying the text of id, name, info, image_url and price
 * into the current item.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.GoodInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 店铺的商品列表
 */
public class GetGoodsListByPoiidHandler extends AbsListHandler<GoodInfo> {

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// A new item starts at each goods open tag; other open tags do nothing.
		if ("goods".equals(localName)) {
			info = new GoodInfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// sb is never cleared at open tags, so it holds all text since the last end tag. Example:
		// for a line break followed by <id>5</id>, sb holds "\n5", which trims to "5".
		String v = sb.toString().trim();
		if ("goods".equals(localName)) {
			// The goods end tag appends the finished item; unknown tags only clear the buffer.
			list.add(info);
		} else if ("id".equals(localName)) {
			info.id = v;
		} else if ("name".equals(localName)) {
			info.name = v;
		} else if ("info".equals(localName)) {
			info.info = v;
		} else if ("image_url".equals(localName)) {
			// The image_url tag is stored in the img field.
			info.img = v;
		} else if ("price".equals(localName)) {
			info.price = v;
		}
		sb.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		sb.append(ch, start, length);
	}
}
