/*
 * Two public string fields, both starting empty, plus an enum of four tab name constants.
 */
package com.ralvitor.http.params;

public class AddFavParams {
	public String tabName = "";
	public String tabId = "";
	
	public enum TabName {
		biz_base_promotions, biz_base_goodses, user_fresh_newses, pois;
	}
}
