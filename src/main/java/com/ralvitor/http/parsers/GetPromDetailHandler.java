/*
 * Fills one PromInfo from a SAX stream of a promotion detail document. Nothing is tracked when an
 * element starts, so endElement chooses the field by end tag name alone. A tag such as id or
 * image_url writes the same field wherever it sits, and a later occurrence overwrites an earlier
 * one. Text comes from the inherited buffer, which is cleared after every end tag.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.PromInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetPromDetailHandler extends AbsTaskHandler {
	public PromInfo info = new PromInfo();
	
	/**
	 * Left empty, so no nesting state exists and the base startElement is not run.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if("id".equals(localName)){
			info.id = buffer.toString().trim();
		}else if("name".equals(localName)){
			info.name = buffer.toString().trim();
		}
		else if("info".equals(localName)){
			info.info = buffer.toString().trim();
		}else if("start_date".equals(localName)){
			info.startTime = getBuffer();
		}else if("thru_date".equals(localName)){
			info.thru_date = getBuffer();
		}else if("image_url".equals(localName)){
			info.img = getBuffer();
		}else if("poi_id".equals(localName)){
			info.poi.id = buffer.toString().trim();
		}else if("poi_lon".equals(localName)){
			info.poi.poi_lon = buffer.toString().trim();
		}else if("poi_lat".equals(localName)){
			info.poi.poi_lat = buffer.toString().trim();
		}else if("poi_name".equals(localName)){
			info.poi.name = buffer.toString().trim();
		}else if("poi_addr".equals(localName)){
			info.poi.addr = buffer.toString().trim();
		}else if("distance".equals(localName)){
			info.poi.distance = buffer.toString().trim();
		}else if("my_poi_1st_cate_id".equals(localName)){
			info.poi.my_poi_1st_cate_id = getBuffer();
		}else if("my_poi_2nd_cate_names".equals(localName)){
			info.poi.my_poi_2nd_cate_names = getBuffer();
		}else if("poi_image_url".equals(localName)){
			info.poi.image_url = getBuffer();
		}
		// Clears after every end tag so the next field starts from empty text.
		clearBuffer();
	}
	

}
