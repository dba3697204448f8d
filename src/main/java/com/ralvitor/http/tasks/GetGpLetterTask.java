/*
 * Requests the current user's private letters in one merchant's circle and parses them. getSubUrl
 * pages by the param's Page and carries the poi id. LetterHandler is a SAX handler that builds one
 * GpLetterInfo per letter element and collects them in the list it inherits.
 * GetGpLetterDetailTask, in the same package, reuses this handler for letter replies.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.http.params.GetMyGpLetterParam;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.AbsListHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 圈子里我的私信
 */
public class GetGpLetterTask implements IHttpTask<GetMyGpLetterParam> {

	private GetMyGpLetterParam p;

	@Override
	public String getLabel() {
		return "get_gp_letters_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new LetterHandler();
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_gp_letters' v='3.0' start='" + p.page.start + "' num='"
				+ p.page.pageSize + "'><poi_id>" + p.poiId + "</poi_id></i>";
	}

	@Override
	public void setParams(GetMyGpLetterParam params) {
		this.p = params;
	}

	/**
	 * 私信，user 为发信人
	 */
	public static class GpLetterInfo {
		public String id;
		/**
		 * Created eagerly so the handler can write sender fields into it directly.
		 */
		public UserInfo user = new UserInfo();
		public String info;
		public String created_at;
		public String repNum;
	}

	/**
	 * 私信列表，也用于私信的回复
	 */
	static class LetterHandler extends AbsListHandler<GpLetterInfo> {

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Each letter element opens a new record, so fields of one letter never land in the
			// previous one.
			if ("letter".equals(localName)) {
				info = new GpLetterInfo();
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			String v = sb.toString().trim();
			// A record joins the list only when its letter element closes, after its child fields
			// have been filled.
			if ("letter".equals(localName)) {
				list.add(info);
			} else if ("id".equals(localName)) {
				info.id = v;
			} else if ("info".equals(localName)) {
				info.info = v;
			} else if ("created_at".equals(localName)) {
				info.created_at = v;
			} else if ("reply_counts".equals(localName)) {
				info.repNum = v;
			} else if ("user_id".equals(localName)) {
				info.user.userid = v;
			} else if ("user_name".equals(localName)) {
				info.user.username = v;
			} else if ("user_image_url".equals(localName)) {
				info.user.image = v;
			}
			// The buffer is cleared after every end tag, matched or not, so one element's text
			// never prefixes the next.
			sb.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// SAX may split an element's text over several calls, so the chunks are appended.
			sb.append(ch, start, length);
		}
	}
}
