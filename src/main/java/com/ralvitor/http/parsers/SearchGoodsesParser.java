/*
 * Collects a list of SearchGoodsesInfo from a SAX stream, one entry per goods element. It uses the
 * info, list and sb fields of AbsListHandler. A goods start tag creates a new info, the field tags
 * inside fill it, and the goods end tag appends it to list. sb holds the text since the last end
 * tag and is emptied after each one.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.SearchGoodsesInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SearchGoodsesParser extends AbsListHandler<SearchGoodsesInfo> {

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Collects text across split characters calls until the element ends.
		sb.append(ch, start, length);
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if("goods".equals(localName)){
			// A fresh object per goods element keeps entries already in list from being
			// overwritten by the next item's fields.
			info= new SearchGoodsesInfo();
		}
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Appending on the end tag adds each entry only after all its fields are set. The entry's
		// id comes from goods_id, not from an id tag.
		if("goods".equals(localName)){
			list.add(info);
		}else if("goods_id".equals(localName)){
			info.id = sb.toString().trim();
		}else if("name".equals(localName)){
			info.name = sb.toString().trim();
		}else if("poi_id".equals(localName)){
			info.poi_id = sb.toString().trim();
		}else if("poi_addr".equals(localName)){
			info.poi_addr = sb.toString().trim();
		}else if("remark_level".equals(localName)){
			info.remark_level = sb.toString().trim();
		}else if("distance".equals(localName)){
			info.distance = sb.toString().trim();
		}else if("image_url".equals(localName)){
			info.image_url = sb.toString().trim();
		}else if("poi_name".equals(localName)){
			info.poi_name = sb.toString().trim();
		}else if("poi_lat".equals(localName)){
			info.poi_lat = sb.toString().trim();
		}else if("poi_lon".equals(localName)){
			info.poi_lon = sb.toString().trim();
		}else if("price".equals(localName)){
			info.price = sb.toString().trim();
		}
		// Emptied on every end tag so the next field reads only its own text.
		sb.setLength(0);
	}
}
