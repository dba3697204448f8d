package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.GpMsgInfo;
import com.ralvitor.http.params.GetGpMsgParam;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.AbsListHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 我在圈子里的留言
 */
public class GetGpMsgTask implements IHttpTask<GetGpMsgParam> {

	private GetGpMsgParam p;

	@Override
	public String getLabel() {
		return "get_gp_msgs_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new MsgHandler();
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_gp_msgs' v='3.0' start='" + p.page.start + "' num='" + p.page.pageSize
				+ "'><poi_id>" + p.poiId + "</poi_id></i>";
	}

	@Override
	public void setParams(GetGpMsgParam params) {
		this.p = params;
	}

	private static class MsgHandler extends AbsListHandler<GpMsgInfo> {

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("msg".equals(localName)) {
				info = new GpMsgInfo();
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			String v = sb.toString().trim();
			if ("msg".equals(localName)) {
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
}
