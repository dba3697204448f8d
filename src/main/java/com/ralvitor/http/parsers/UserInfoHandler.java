/*
 * Fills one UserInfo from the profile tags, mapping each tag name to its field, and returns that
 * object as the data.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.UserInfo;

import org.xml.sax.SAXException;

/**
 * 解析用户信息
 */
public class UserInfoHandler extends AbsTaskHandler {

	private UserInfo info = new UserInfo();

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The buffer is read at every end tag, so a tag's value is all text since the previous end
		// tag, trimmed.
		String v = getBuffer();
		if ("user_id".equals(localName)) {
			info.userid = v;
		} else if ("user_name".equals(localName)) {
			info.username = v;
		} else if ("user_image_url".equals(localName)) {
			// Tag names differ from field names here, so each tag is mapped by hand rather than
			// through setField.
			info.image = v;
		} else if ("real_name".equals(localName)) {
			info.realName = v;
		} else if ("gender".equals(localName)) {
			info.gender = v;
		} else if ("constellation_id".equals(localName)) {
			info.constellationId = v;
		} else if ("city_name".equals(localName)) {
			info.cityName = v;
		} else if ("birth".equals(localName)) {
			info.birth = v;
		}
		// Cleared after every end tag, including unknown ones, so the next field starts fresh.
		clearBuffer();
	}

	@Override
	public UserInfo getParseredData() {
		return info;
	}
}
