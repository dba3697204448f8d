/*
 * Builds one PoiDetailInfo from a SAX stream describing a place, including its latest promotion,
 * goods, remark and check-in, plus a view_more block of extra details. characters collects text
 * into sb. When one of those five sections opens, startElement raises its flag and creates a fresh
 * sub-object. endElement writes trimmed text into the sub-object of the section whose flag is up,
 * or into the top-level object otherwise. sb is emptied after every end tag, so each leaf receives
 * only its own text. getParseredData returns the same info instance that parsing filled.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.PoiDetailInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PoiDetailParser extends AbsHandler<PoiDetailInfo> {

	/**
	 * Holds the text gathered since the last end tag. It is separate from any base class buffer
	 * and is reset with setLength(0) in endElement.
	 */
	protected StringBuilder sb = new StringBuilder();

	protected PoiDetailInfo info = new PoiDetailInfo();

	/**
	 * Returns the live object, so it is complete only once the parser has finished the document.
	 */
	@Override
	public PoiDetailInfo getParseredData() {
		return info;
	}

	/**
	 * One flag per section, set on its start tag and cleared only by its own end tag. Together
	 * they decide where shared tag names like id, info and image_url go.
	 */
	private boolean in_lasted_promotion;
	private boolean in_lasted_goods;
	private boolean in_lasted_remark;
	private boolean in_lasted_check_in;
	private boolean in_viewmore;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Appended rather than assigned because SAX may split one text node over several calls.
		// For example, "Main " and "Street" can arrive separately and are joined before endElement
		// reads them.
		sb.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// A repeated section replaces the earlier sub-object, so only its last occurrence is kept.
		if ("lasted_promotion".equals(localName)) {
			in_lasted_promotion = true;
			info.lasted_promotion = new PoiDetailInfo.LastedProm();
		} else if ("lasted_goods".equals(localName)) {
			in_lasted_goods = true;
			info.lasted_goods = new PoiDetailInfo.LastedGoods();
		} else if ("lasted_remark".equals(localName)) {
			in_lasted_remark = true;
			info.lasted_remark = new PoiDetailInfo.LastedRemark();
		} else if ("lasted_check_in".equals(localName)) {
			in_lasted_check_in = true;
			info.lasted_check_in = new PoiDetailInfo.LastedCheckin();
		} else if ("view_more".equals(localName)) {
			in_viewmore = true;
			info.viewMore = new PoiDetailInfo.ViewMore();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// The flags are tested in a fixed order: check-in, goods, promotion, remark, view_more,
		// then the top level. Only the first raised flag is used, so a tag inside a section that
		// matches none of its names is dropped rather than written to the top level.
		if (in_lasted_check_in) {
			if ("info".equals(localName)) {
				info.lasted_check_in.info = sb.toString().trim();
			} else if ("image_url".equals(localName)) {
				info.lasted_check_in.image_url = sb.toString().trim();
			} else if ("lasted_check_in".equals(localName)) {
				in_lasted_check_in = false;
			} else if ("id".equals(localName)) {
				info.lasted_check_in.id = sb.toString().trim();
			} else if ("user_name".equals(localName)) {
				info.lasted_check_in.user_name = sb.toString().trim();
			} else if ("user_image_url".equals(localName)) {
				info.lasted_check_in.user_image_url = sb.toString().trim();
			} else if ("user_id".equals(localName)) {
				info.lasted_check_in.user_id = sb.toString().trim();
			}
		} else if (in_lasted_goods) {
			if ("name".equals(localName)) {
				info.lasted_goods.name = sb.toString().trim();
			} else if ("image_url".equals(localName)) {
				info.lasted_goods.image_url = sb.toString().trim();
			} else if ("lasted_goods".equals(localName)) {
				in_lasted_goods = false;
			} else if ("price".equals(localName)) {
				info.lasted_goods.price = sb.toString().trim();
			} else if ("lasted_edit_time".equals(localName)) {
				info.lasted_goods.lasted_edit_time = sb.toString().trim();
			} else if ("id".equals(localName)) {
				info.lasted_goods.id = sb.toString().trim();
			}
		} else if (in_lasted_promotion) {
			if ("info".equals(localName)) {
				info.lasted_promotion.info = sb.toString().trim();
			} else if ("image_url".equals(localName)) {
				info.lasted_promotion.image_url = sb.toString().trim();
			} else if ("lasted_promotion".equals(localName)) {
				in_lasted_promotion = false;
			} else if ("id".equals(localName)) {
				info.lasted_promotion.id = sb.toString().trim();
			} else if ("thru_date".equals(localName)) {
				info.lasted_promotion.thru_date = sb.toString().trim();
			} else if ("start_date".equals(localName)) {
				info.lasted_promotion.start_date = sb.toString().trim();
			} else if ("name".equals(localName)) {
				info.lasted_promotion.name = sb.toString().trim();
			}
		} else if (in_lasted_remark) {
			if ("info".equals(localName)) {
				info.lasted_remark.info = sb.toString().trim();
			} else if ("image_url".equals(localName)) {
				info.lasted_remark.image_url = sb.toString().trim();
			} else if ("lasted_remark".equals(localName)) {
				in_lasted_remark = false;
			} else if ("id".equals(localName)) {
				info.lasted_remark.id = sb.toString().trim();
			} else if ("user_name".equals(localName)) {
				info.lasted_remark.user_name = sb.toString().trim();
			} else if ("created_at".equals(localName)) {
				info.lasted_remark.created_at = sb.toString().trim();
			} else if ("kpi_level".equals(localName)) {
				info.lasted_remark.kpi_level = sb.toString().trim();
			} else if ("user_image_url".equals(localName)) {
				info.lasted_remark.user_image_url = sb.toString().trim();
			} else if ("user_id".equals(localName)) {
				info.lasted_remark.user_id = sb.toString().trim();
			}
		} else if(in_viewmore){
			if("holiday_biz_time".equals(localName)){
				info.viewMore.holiday_biz_time = sb.toString().trim();
			}else if("tags".equals(localName)){
				info.viewMore.tags = sb.toString().trim();
			}else if("workday_biz_time".equals(localName)){
				info.viewMore.workday_biz_time = sb.toString().trim();
			}else if("consume_fee".equals(localName)){
				info.viewMore.consume_fee = sb.toString().trim();
			}
			else if ("view_more".equals(localName)) {
				// Lowering the flag here returns later tags such as kpi_level or phone to the
				// top-level branch.
				in_viewmore = false;
			}
		}else {
			// Outside every section, each tag sets a field of the place itself; for example,
			// <name> Cafe </name> gives info.name = "Cafe" after trimming.
			if ("id".equals(localName)) {
				info.id = sb.toString().trim();
			} else if ("name".equals(localName)) {
				info.name = sb.toString().trim();
			} else if ("addr".equals(localName)) {
				info.addr = sb.toString().trim();
			} else if ("phone".equals(localName)) {
				info.phone = sb.toString().trim();
			} else if ("info".equals(localName)) {
				info.info = sb.toString().trim();
			} else if ("image_url".equals(localName)) {
				info.image_url = sb.toString().trim();
			} else if ("promotion_num".equals(localName)) {
				info.promotion_num = sb.toString().trim();
			} else if ("goods_num".equals(localName)) {
				info.goods_num = sb.toString().trim();
			} else if ("check_in_num".equals(localName)) {
				info.check_in_num = sb.toString().trim();
			} else if ("remark_num".equals(localName)) {
				info.remark_num = sb.toString().trim();
			} else if ("goodses_recommended".equals(localName)) {
				info.goodses_recommended = sb.toString().trim();
			} else if ("poi_lon".equals(localName)) {
				info.poi_lon = sb.toString().trim();
			} else if ("poi_lat".equals(localName)) {
				info.poi_lat = sb.toString().trim();
			} else if ("kpi_level".equals(localName)) {
				info.kpi_level = sb.toString().trim();
			} else if ("kpi1_level".equals(localName)) {
				info.kpi1_level = sb.toString().trim();
			} else if ("kpi2_level".equals(localName)) {
				info.kpi2_level = sb.toString().trim();
			} else if ("kpi3_level".equals(localName)) {
				info.kpi3_level = sb.toString().trim();
			} else if ("kpi1_name".equals(localName)) {
				info.kpi1_name = sb.toString().trim();
			} else if ("kpi2_name".equals(localName)) {
				info.kpi2_name = sb.toString().trim();
			} else if ("kpi3_name".equals(localName)) {
				info.kpi3_name = sb.toString().trim();
			} else if ("recomments".equals(localName)) {
				info.recomments = sb.toString().trim();
			} else if ("user_num".equals(localName)) {
				info.user_num = sb.toString().trim();
			} else if ("is_authen".equals(localName)) {
				info.is_authen = sb.toString().trim();
			}
		}
		// Reset on every end tag, matched or not, including section end tags, whose sb holds only
		// the text after their last child.
		sb.setLength(0);
	}
}
