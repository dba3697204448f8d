/*
 * Collects PromInfo entries from a SAX stream into the public list, one per last_promotion
 * element. A last_promotion start tag replaces info with a new object, the field tags fill it, and
 * the matching end tag adds it to list. Text is read from the buffer inherited from
 * AbsTaskHandler, which is emptied after every end tag.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.PromInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SearchPromsHandler extends AbsTaskHandler {

	/**
	 * Starts as an object of its own, so tags that come before the first last_promotion fill this
	 * one, which is never added to list.
	 */
	private PromInfo info = new PromInfo();
	
	public ArrayList<PromInfo> list = new ArrayList<PromInfo>();
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Runs after the base startElement, so a new object is in place before any field inside
		// this promotion ends.
		if("last_promotion".equals(localName)){
			info = new PromInfo();
		}
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if("last_promotion".equals(localName)){
			list.add(info);
		}else if("promotion_id".equals(localName)){
			info.id = getBuffer();
		}else if("name".equals(localName)){
			info.name = buffer.toString().trim();
		}else if("start_date".equals(localName)){
			info.startTime = getBuffer();
		}else if("thru_date".equals(localName)){
			info.thru_date = buffer.toString().trim();
		}else if("promotion_num".equals(localName)){
			info.count = getBuffer();
		}
		else if("poi_id".equals(localName)){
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
		}
		
		// Drops the collected text while keeping the builder's capacity, ready for the next
		// element.
		buffer.setLength(0);
	}
	

}
