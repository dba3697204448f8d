/*
 * Data shape of the client-settings reply; its skin is what the application copies into the theme
 * at startup.
 */
package com.ralvitor.http.info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 客户端通用设置：皮肤、更多信息、促销、推荐商品
 */
public class ClientDetailInfo {

	public String name;
	public String tel;
	/**
	 * Created up front, so readers get an empty name and empty maps when the reply has no skin.
	 */
	public Skin skin = new Skin();
	public ViewMore view_more;
	public ArrayList<PromInfo> promotions;
	public ArrayList<GoodInfo> recommended_goodses;

	/**
	 * 皮肤，name为布局编号
	 */
	public static class Skin {
		/**
		 * Empty text rather than null, so comparisons against it need no null check.
		 */
		public String name = "";
		/** 商品的叫法 */
		public String goods;
		/** 按名称：top_bar、menu */
		public Map<String, BgColor> bgcolors = new HashMap<String, BgColor>();
		/**
		 * Starts as an empty map, like bgcolors.
		 */
		public Map<String, Function> functions = new HashMap<String, Function>();
	}

	public static class BgColor {
		public String name;
		public String color;
		public String push_down_color;
	}

	public static class Function {
		public String name;
		public String order;
		public String style;
	}

	public static class ViewMore {
		public String about;
		public String help;
		public String tel;
	}
}
