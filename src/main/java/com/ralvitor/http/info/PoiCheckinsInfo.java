/*
 * Wraps one check-in list page, which stays null until something assigns it.
 */
package com.ralvitor.http.info;

/**
 * 商家的签到
 */
public class PoiCheckinsInfo {

	public BaseListInfo<CheckinInfo> check_ins;
}
