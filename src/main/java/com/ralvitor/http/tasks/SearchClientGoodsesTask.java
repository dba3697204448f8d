/*
 * Builds a search_client_goodses request from a String array and turns each goods element of the
 * reply into a GoodInfo added to the inherited list. The parser creates a GoodInfo on each goods
 * start tag and fills it from child end tags using text collected in sb. It clears sb after every
 * end tag.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.AbsListHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 搜索店铺商品
 * 
 */
public class SearchClientGoodsesTask implements IHttpTask<String[]> {

	private String[] args;

	public SearchClientGoodsesTask() {
	}

	@Override
	public String getLabel() {
		return "search_client_goodses_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new MyParser();
	}

	@Override
	public String getSubUrl() {
		// args holds the start, the poi id, the key words and an optional count. With exactly
		// three entries the count is 10, so {"0","p","tea"} gives start='0' num='10'. Fewer than
		// three entries throw ArrayIndexOutOfBoundsException, and a fifth entry is ignored.
		StringBuilder sb = new StringBuilder(
				"<i n='search_client_goodses' v='3.0' start='")
				.append(args[0]).append("' num='");
		if (args.length == 3) {
			sb.append("10");
		} else {
			sb.append(args[3]);
		}
		sb.append("'><poi_id>").append(args[1]).append("</poi_id>")
				.append("<key_words>").append(TaskUtil.escapeXml(args[2])).append("</key_words>")
				.append("</i>");
		return sb.toString();
	}

	@Override
	public void setParams(String[] params) {
		this.args = params;
	}

	/**
	 * @desc 获取商品列表的解析器
	 * 
	 */
	private class MyParser extends AbsListHandler<GoodInfo> {

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if ("goods".equals(localName)) {
				info = new GoodInfo();
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			if ("goods".equals(localName)) {
				list.add(info);
			} else if ("goods_id".equals(localName)) {
				info.id = sb.toString().trim();
			} else if ("name".equals(localName)) {
				info.name = sb.toString().trim();
			} else if ("image_url".equals(localName)) {
				info.img = sb.toString().trim();
			} else if ("price".equals(localName)) {
				info.price = sb.toString().trim();
			}
			sb.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			sb.append(ch, start, length);
		}
	}
}
