/*
 * Requests one user's check-ins, ten per page, from GetCheckinListParam. UserCheckinsHandler runs
 * the inherited SimpleXMLHandler for check_in items while keeping its own text buffer and nesting
 * depth. A value seen when the outermost element closes goes into UserCheckinsInfo, and
 * getParseredData then attaches the check-in list to that object.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.CheckinInfo;
import com.ralvitor.http.info.UserCheckinsInfo;
import com.ralvitor.http.params.GetCheckinListParam;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 用户的签到列表
 */
public class GetUserCheckinsTask implements IHttpTask<GetCheckinListParam> {

	private GetCheckinListParam p;

	@Override
	public String getLabel() {
		return "get_user_check_ins_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new UserCheckinsHandler();
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_user_check_ins' v='3.0' start='" + p.start + "' num='10'><user_id>"
				+ p.user_id + "</user_id></i>";
	}

	@Override
	public void setParams(GetCheckinListParam params) {
		this.p = params;
	}

	/**
	 * 签到项之外的 user_name、image_url 属于用户
	 */
	private static class UserCheckinsHandler extends SimpleXMLHandler<CheckinInfo> {

		private UserCheckinsInfo data = new UserCheckinsInfo();
		private StringBuilder text = new StringBuilder();
		/**
		 * Number of currently open elements; it returns to 0 only when the outermost element
		 * closes.
		 */
		private int depth;

		UserCheckinsHandler() {
			super(CheckinInfo.class, true, "check_in");
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			depth++;
			// Text is reset at each start tag, so at an end tag it holds only what arrived since
			// the most recent start tag.
			text.setLength(0);
			super.startElement(uri, localName, qName, attributes);
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			text.append(ch, start, length);
			super.characters(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (--depth == 0) {
				// setField receives data, the element's local name and its trimmed text.
				setField(data, localName, text.toString().trim());
			}
			// The parent still sees every event after this class's own bookkeeping, so the
			// check-in list is still built.
			super.endElement(uri, localName, qName);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object getParseredData() {
			// Must be called after parsing ends; the list from the parent goes into
			// data.check_ins.
			data.check_ins = (BaseListInfo<CheckinInfo>) super.getParseredData();
			return data;
		}
	}
}
