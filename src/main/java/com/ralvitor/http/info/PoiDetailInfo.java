/*
 * Flat store-detail record in which counters, coordinates and rating levels are all kept as
 * strings. Nested objects hold the latest promotion, goods, remark and check-in, plus extra
 * business information.
 */
package com.ralvitor.http.info;

/**
 * 商家详情
 */
public class PoiDetailInfo {

	public String id;
	public String name;
	public String addr;
	public String phone;
	public String info;
	public String image_url;
	public String promotion_num;
	public String goods_num;
	public String check_in_num;
	public String remark_num;
	public String goodses_recommended;
	public String poi_lon;
	public String poi_lat;
	/**
	 * Overall rating. The numbered levels below pair by number with kpi1_name to kpi3_name.
	 */
	public String kpi_level;
	public String kpi1_level;
	public String kpi2_level;
	public String kpi3_level;
	public String kpi1_name;
	public String kpi2_name;
	public String kpi3_name;
	public String recomments;
	public String user_num;
	public String is_authen;
	/**
	 * These nested objects stay null until assigned, unlike GoodInfo, whose nested objects are
	 * created up front.
	 */
	public LastedProm lasted_promotion;
	public LastedGoods lasted_goods;
	public LastedRemark lasted_remark;
	public LastedCheckin lasted_check_in;
	/**
	 * Distinct from ClientDetailInfo.ViewMore; this one holds business hours, fees and tags.
	 */
	public ViewMore viewMore;

	/** 最新促销 */
	public static class LastedProm {
		public String id;
		public String name;
		public String info;
		public String image_url;
		public String start_date;
		/**
		 * End date of the promotion, kept as text and paired with start_date.
		 */
		public String thru_date;
	}

	/** 最新商品 */
	public static class LastedGoods {
		public String id;
		public String name;
		public String image_url;
		public String price;
		public String lasted_edit_time;
	}

	/** 最新评论 */
	public static class LastedRemark {
		public String id;
		public String info;
		public String image_url;
		public String created_at;
		/**
		 * This remark's rating, kept as text; no range is enforced here.
		 */
		public String kpi_level;
		public String user_id;
		public String user_name;
		public String user_image_url;
	}

	/** 最新签到 */
	public static class LastedCheckin {
		public String id;
		public String info;
		public String image_url;
		public String user_id;
		public String user_name;
		public String user_image_url;
	}

	/** 更多信息 */
	public static class ViewMore {
		/**
		 * Business hours are kept separately for workdays and holidays, both as raw text.
		 */
		public String workday_biz_time;
		public String holiday_biz_time;
		public String consume_fee;
		public String tags;
	}
}
