/*
 * Requests the members of one merchant's circle, paged by the param's Page, and parses the reply
 * with UsersHandler. That SAX handler starts a GpUserInfo at each user element, fills it from the
 * child elements as they close, and adds it to the inherited list when the user element ends.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.GpUserInfo;
import com.ralvitor.http.params.GetGpUsersParam;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.AbsListHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 圈子成员
 */
public class GetGpUsersTask implements IHttpTask<GetGpUsersParam> {

	private GetGpUsersParam p;

	@Override
	public String getLabel() {
		return "get_gp_users_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new UsersHandler();
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_gp_users' v='3.0' start='" + p.page.start + "' num='" + p.page.pageSize
				+ "'><poi_id>" + p.poiId + "</poi_id></i>";
	}

	@Override
	public void setParams(GetGpUsersParam params) {
		this.p = params;
	}

	private static class UsersHandler extends AbsListHandler<GpUserInfo> {

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("user".equals(localName)) {
				info = new GpUserInfo();
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Text is trimmed so whitespace around a value is dropped; the buffer is reset below
			// after every end tag.
			String v = sb.toString().trim();
			if ("user".equals(localName)) {
				list.add(info);
			} else if ("user_id".equals(localName)) {
				info.userid = v;
			} else if ("user_name".equals(localName)) {
				info.username = v;
			} else if ("user_image_url".equals(localName)) {
				info.image = v;
			} else if ("gender".equals(localName)) {
				info.gender = v;
			} else if ("is_admin".equals(localName)) {
				// The is_admin and is_friend flags become true only for the exact text 1; any
				// other value, including an empty one, gives false.
				info.isAdmin = "1".equals(v);
			} else if ("is_friend".equals(localName)) {
				info.isFriend = "1".equals(v);
			}
			sb.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// Text chunks are appended because SAX may deliver one value in pieces.
			sb.append(ch, start, length);
		}
	}
}
