/*
 * Requests the merchants whose circles the current user belongs to, paged by the Page from
 * setParams. GpsHandler builds one PoiInfo per poi element from its id, name and address children,
 * and adds it to the inherited list when the poi element closes.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.params.Page;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.AbsListHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 我的圈子：当前用户是成员的商家
 */
public class GetMyGpsTask implements IHttpTask<Page> {

	private Page p;

	@Override
	public String getLabel() {
		return "get_my_gps_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new GpsHandler();
	}

	@Override
	public String getSubUrl() {
		// The fragment has no body; only start and num vary, so p must be set first.
		return "<i n='get_my_gps' v='3.0' start='" + p.start + "' num='" + p.pageSize + "'></i>";
	}

	@Override
	public void setParams(Page params) {
		this.p = params;
	}

	private static class GpsHandler extends AbsListHandler<PoiInfo> {

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("poi".equals(localName)) {
				info = new PoiInfo();
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			String v = sb.toString().trim();
			// The record is added only once its poi element has closed, after its children are
			// filled.
			if ("poi".equals(localName)) {
				list.add(info);
			} else if ("poi_id".equals(localName)) {
				info.id = v;
			} else if ("poi_name".equals(localName)) {
				info.name = v;
			} else if ("poi_addr".equals(localName)) {
				info.addr = v;
			}
			// Clearing the buffer after each end tag keeps a finished value's text out of the next
			// element.
			sb.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			sb.append(ch, start, length);
		}
	}
}
