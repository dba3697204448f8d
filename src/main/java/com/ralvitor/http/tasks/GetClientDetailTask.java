/*
 * Builds the fixed get_client_detail request, which takes no parameters, and parses the XML reply
 * into one ClientDetailInfo with a SAX handler. MyHandler tracks which block it is inside (skin,
 * bg_color, function, view_more, promotions, goodses) with flags. It creates the matching object
 * when that block or one of its items opens, and fills it as each child tag closes, using the text
 * gathered in sb. Tags it does not handle by name are written by reflection into a public field of
 * the same name on the current object.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.http.parsers.AbsHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * @desc 获取客户端通用设置
 */
public class GetClientDetailTask implements IHttpTask {

	@Override
	public String getLabel() {
		return "get_client_detail_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new MyHandler();
	}

	@Override
	public String getSubUrl() {
		// The request body is constant and setParams ignores its argument, so any value, including
		// null, gives the same request.
		return "<i n='get_client_detail' v='3.0'></i>";
	}

	@Override
	public void setParams(Object params) {
		// 无参数
	}

	public static class MyHandler extends AbsHandler<ClientDetailInfo> {

		private ClientDetailInfo info = new ClientDetailInfo();
		/**
		 * Gathers the text seen since the last end tag. The closing element reads it trimmed, so
		 * whitespace around its start tag does not reach the field.
		 */
		private StringBuilder sb = new StringBuilder();
		private ClientDetailInfo.BgColor color;
		private ClientDetailInfo.Function function;
		/**
		 * Each flag is set on a block's start tag and cleared on its end tag. Together they decide
		 * which object a shared child name such as name, id or image_url is written to.
		 */
		private boolean in_skin, in_bg_color, in_function, in_more, in_prom,
				in_good;
		private GoodInfo g;
		private PromInfo p;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if ("skin".equals(localName)) {
				in_skin = true;
			} else if (in_skin) {
				if ("bg_color".equals(localName)) {
					color = new ClientDetailInfo.BgColor();
					in_bg_color = true;
				} else if ("function".equals(localName)) {
					function = new ClientDetailInfo.Function();
					in_function = true;
				}
			} else {
				if ("view_more".equals(localName)) {
					in_more = true;
					info.view_more = new ClientDetailInfo.ViewMore();
				} else if ("promotions".equals(localName)) {
					in_prom = true;
					info.promotions = new ArrayList<PromInfo>();
				} else if ("goodses".equals(localName)) {
					in_good = true;
					info.recommended_goodses = new ArrayList<GoodInfo>();
				}
				// These checks run separately from the chain above, so an item's start tag is
				// caught whenever its list flag is already set.
				if (in_good && "goods".equals(localName)) {
					g = new GoodInfo();
				}
				if (in_prom && "promotion".equals(localName)) {
					p = new PromInfo();
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			sb.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			if (in_skin) {
				if ("skin".equals(localName)) {
					in_skin = false;
				} else {
					handlerSkin(localName);
				}
			} else {
				handlerData(localName);
			}
			// sb is cleared after every end tag, handled or not, so text from one element never
			// carries into the next field.
			sb.setLength(0);
		}

		/**
		 * 处理皮肤
		 * 
		 * @param localName
		 */
		private void handlerSkin(String localName) {
			if (in_bg_color) {
				if ("bg_color".equals(localName)) {
					// The colour is stored under the value read from its name child, so name must
					// close before bg_color does.
					info.skin.bgcolors.put(color.name, color);
					in_bg_color = false;
				} else if ("name".equals(localName)) {
					color.name = sb.toString().trim();
				} else if ("color".equals(localName)) {
					color.color = sb.toString().trim();
				} else if ("push_down_color".equals(localName)) {
					color.push_down_color = sb.toString().trim();
				}
			} else if (in_function) {
				if ("function".equals(localName)) {
					info.skin.functions.put(function.name, function);
					in_function = false;
				} else if ("name".equals(localName)) {
					function.name = sb.toString().trim();
				} else if ("order".equals(localName)) {
					function.order = sb.toString().trim();
				} else if ("style".equals(localName)) {
					function.style = sb.toString().trim();
				}
			} else {
				// 皮肤的一般数据
				if ("layout".equals(localName)) {
					info.skin.name = sb.toString().trim();
				} else {
					try {
						// Any other skin child, e.g. <foo>x</foo>, sets a public String field foo
						// on skin to "x". getField sees only public fields, and a missing field or
						// a field of another type throws into the empty catch, so that tag is
						// dropped.
						Field f = info.skin.getClass().getField(localName);
						f.set(info.skin, sb.toString().trim());
					} catch (Exception e) {
					}
				}
			}
		}

		@Override
		public ClientDetailInfo getParseredData() {
			return info;
		}

		/**
		 * 处理一般数据
		 * 
		 * @param localName
		 */
		private void handlerData(String localName) {
			if (in_more) {
				if ("view_more".equals(localName)) {
					in_more = false;
				} else {
					try {
						Field f = info.view_more.getClass().getField(localName);
						f.set(info.view_more, sb.toString().trim());
					} catch (Exception e) {
					}
				}
			} else if (in_prom) {
				if ("promotions".equals(localName)) {
					in_prom = false;
				} else if ("promotion".equals(localName)) {
					info.promotions.add(p);
				} else if ("id".equals(localName)) {
					p.id = sb.toString().trim();
				} else if ("name".equals(localName)) {
					p.name = sb.toString().trim();
				} else if ("image_url".equals(localName)) {
					p.img = sb.toString().trim();
				} else if ("start_date".equals(localName)) {
					// Tag and field names differ here: start_date goes to startTime and image_url
					// goes to img.
					p.startTime = sb.toString().trim();
				} else if ("thru_date".equals(localName)) {
					p.thru_date = sb.toString().trim();
				}
			} else if (in_good) {
				if ("goodses".equals(localName)) {
					in_good = false;
				} else if ("goods".equals(localName)) {
					info.recommended_goodses.add(g);
				} else if ("id".equals(localName)) {
					g.id = sb.toString().trim();
				} else if ("price".equals(localName)) {
					g.price = sb.toString().trim();
				} else if ("name".equals(localName)) {
					g.name = sb.toString().trim();
				} else if ("image_url".equals(localName)) {
					g.img = sb.toString().trim();
				}
			} else {
				// info的一般数据
				try {
					// Outside every block, a closing tag sets the public field of the same name on
					// info. Block end tags never reach this point, because their flag is still set
					// when they close.
					Field f = info.getClass().getField(localName);
					f.set(info, sb.toString().trim());
				} catch (Exception e) {
				}
			}
		}
	}
}
