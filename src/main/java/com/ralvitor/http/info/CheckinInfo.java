/*
 * Serializable record of one check-in, with the author's and the place's details kept flat as
 * strings.
 */
package com.ralvitor.http.info;

import java.io.Serializable;

/**
 * 签到
 */
public class CheckinInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String info;
	public String image_url;
	public String created_at;
	public String reply_counts;
	public String user_id;
	public String user_name;
	public String user_image_url;
	public String poi_id;
	public String poi_name;
	public String poi_addr;
	public String poi_lat;
	public String poi_lon;
	/**
	 * setField sets this flag true only for the texts "1" or "true".
	 */
	public boolean isSpecial;
}
