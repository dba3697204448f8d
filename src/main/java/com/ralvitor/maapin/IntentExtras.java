/*
 * Holds the string keys under which screens pass Intent extras; UpdateAct reads EXTRA_FORCE_UPDATE
 * as a boolean, and a missing key counts as false.
 */
package com.ralvitor.maapin;

/**
 * Intent附加数据的键
 */
public class IntentExtras {
	public static final String EXTRA_FORCE_UPDATE = "extra_force_update";
	public static final String EXTRA_NEW_GP_MSG_PARAM = "extra_new_gp_msg_param";
	public static final String EXTRA_GP_MSG = "extra_gp_msg";
	public static final String EXTRA_POI = "extra_poi";
	public static final String EXTRA_POI_LIST = "extra_poi_list";
	public static final String EXTRA_SPECIAL = "extra_special";
	public static final String EXTRA_KPI_NAMES = "extra_kpi_names";
	public static final String EXTRA_MSG_COUNTS = "extra_msg_counts";
}
