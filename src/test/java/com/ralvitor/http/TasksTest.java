/*
 * Checks the client-detail and goods-search requests made through call, and four SAX handlers fed
 * XML directly. parse wraps a fragment in one root element, parses it as UTF-8 with a
 * namespace-aware parser and returns the same handler, so its filled fields can be read. The
 * client-detail test also shows that the request updates ThemeManager.skin.
 */
package com.ralvitor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvitor.AppCase;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PoiDetailInfo;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.http.info.SearchGoodsesInfo;
import com.ralvitor.http.info.StoreGoods;
import com.ralvitor.http.parsers.GetPromDetailHandler;
import com.ralvitor.http.parsers.PoiDetailParser;
import com.ralvitor.http.parsers.SearchGoodsesParser;
import com.ralvitor.http.parsers.SearchPromsHandler;
import com.ralvitor.maapin.base.theme.ThemeManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.helpers.DefaultHandler;

public class TasksTest extends AppCase {

	static <T extends DefaultHandler> T parse(T handler, String xml) throws Exception {
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setNamespaceAware(true);
		// A fragment with several top-level elements is not well-formed XML on its own, hence the
		// <r> wrapper.
		f.newSAXParser().parse(new ByteArrayInputStream(("<r>" + xml + "</r>").getBytes("UTF-8")), handler);
		return handler;
	}

	// sections keep apart the tags that share a name (name in bg_color, function, promotion, goods)
	@Test
	public void clientDetailFillsSkinSectionsAndLists() {
		ClientDetailInfo info = (ClientDetailInfo) call(0xF00010, null);
		assertEquals("1", info.skin.name);
		assertEquals("商品", info.skin.goods);
		ClientDetailInfo.BgColor top = info.skin.bgcolors.get("top_bar");
		assertEquals("#5C2E0B", top.push_down_color);
		// getColor turns "#8B4513" into ARGB with full alpha, giving 0xFF8B4513.
		assertEquals(0xFF8B4513, ThemeManager.getColor(top));
		assertEquals(0xFFF5DEB3, ThemeManager.getColor(info.skin.bgcolors.get("menu")));
		// The "none" lookup resolves to DEFAULT_COLOR.
		assertEquals(ThemeManager.DEFAULT_COLOR, ThemeManager.getColor(info.skin.bgcolors.get("none")));
		ClientDetailInfo.Function fn = info.skin.functions.get("goods");
		assertEquals("1", fn.order);
		assertEquals("1", fn.style);
		assertEquals("010-12345678", info.view_more.tel);
		assertEquals("名优茶庄，百年老店", info.view_more.about);
		assertEquals(1, info.promotions.size());
		PromInfo p = info.promotions.get(0);
		assertEquals("春茶八折", p.name);
		assertEquals("2024-04-30", p.thru_date);
		assertTrue(p.img.endsWith("/img/a.png"));
		assertEquals(3, info.recommended_goodses.size());
		GoodInfo g = info.recommended_goodses.get(0);
		assertEquals("4", g.id);
		assertEquals("铁观音礼盒", g.name);
		assertEquals("168.00", g.price);
		// Parsing the client detail also replaced the shared ThemeManager.skin, so later screens
		// read these values.
		assertEquals("1", ThemeManager.skin.name);
		assertEquals("#8B4513", ThemeManager.skin.bgcolors.get("top_bar").color);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void goodsSearchesOfAShopAndOfFamousStores() {
		// The arguments are three strings; the keyword search within shop 3 finds two goods.
		ArrayList<GoodInfo> shop = (ArrayList<GoodInfo>) call(0xF00011, new String[] { "0", "3", "茶" });
		assertEquals(2, shop.size());
		assertEquals("5", shop.get(0).id);
		assertEquals("普洱茶饼", shop.get(0).name);
		assertEquals("98.00", shop.get(0).price);
		// Markup characters in the keyword give an empty list rather than a failure.
		assertEquals(0, ((ArrayList<GoodInfo>) call(0xF00011, new String[] { "0", "3", "<茶&>" })).size());
		BaseListInfo<StoreGoods> famous = (BaseListInfo<StoreGoods>) call(0xF00012, new String[] { "0", "茶", "" });
		assertEquals(2, famous.size());
		assertEquals("名优茶庄", famous.get(1).poi_name);
		assertEquals("6", famous.get(1).id);
		// A third argument of "1" gives an empty list for the same keyword.
		assertEquals(0, ((BaseListInfo<StoreGoods>) call(0xF00012, new String[] { "0", "茶", "1" })).size());
	}

	// each buffer is cleared at every end tag, so no text runs into the next field
	@Test
	public void parsersWithoutTaskFillTheirInfo() throws Exception {
		// The unknown tag is skipped, and poi_name fills the nested poi rather than the
		// promotion's own name.
		PromInfo prom = parse(new GetPromDetailHandler(), "<id>7</id><name>春茶</name><unknown>x</unknown>"
				+ "<info>八折</info><poi_id>3</poi_id><poi_name>名优茶庄</poi_name>").info;
		assertEquals("7", prom.id);
		assertEquals("春茶", prom.name);
		assertEquals("八折", prom.info);
		assertEquals("名优茶庄", prom.poi.name);
		// poi.id stays "1" even though lasted_remark holds its own id "9". Nested sections fill
		// their own objects.
		PoiDetailInfo poi = parse(new PoiDetailParser(), "<id>1</id><lasted_remark><id>9</id><info>好</info>"
				+ "</lasted_remark><lasted_goods><id>4</id><name>龙井</name></lasted_goods>"
				+ "<view_more><tags>茶</tags></view_more><name>老北京茶馆</name><info>百年</info>").getParseredData();
		assertEquals("1", poi.id);
		assertEquals("老北京茶馆", poi.name);
		assertEquals("百年", poi.info);
		assertEquals("9", poi.lasted_remark.id);
		assertEquals("好", poi.lasted_remark.info);
		assertEquals("龙井", poi.lasted_goods.name);
		assertEquals("茶", poi.viewMore.tags);
		ArrayList<SearchGoodsesInfo> goods = parse(new SearchGoodsesParser(), "<goods><goods_id>5</goods_id>"
				+ "<name>普洱</name><price>98</price></goods><goods><goods_id>6</goods_id><name>紫砂</name></goods>").list;
		assertEquals(2, goods.size());
		assertEquals("5", goods.get(0).id);
		assertEquals("98", goods.get(0).price);
		assertEquals("紫砂", goods.get(1).name);
		// The outer name outside any last_promotion creates no entry. Each last_promotion becomes
		// one entry, even one that holds only an id.
		ArrayList<PromInfo> proms = parse(new SearchPromsHandler(), "<name>外</name><last_promotion><promotion_id>1"
				+ "</promotion_id><name>春茶</name><promotion_num>2</promotion_num><poi_name>茶庄</poi_name>"
				+ "</last_promotion><last_promotion><promotion_id>2</promotion_id></last_promotion>").list;
		assertEquals(2, proms.size());
		assertEquals("春茶", proms.get(0).name);
		assertEquals("2", proms.get(0).count);
		assertEquals("茶庄", proms.get(0).poi.name);
		assertEquals("2", proms.get(1).id);
	}
}
