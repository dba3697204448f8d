/*
 * Serializable group-message fields; pid starts as "0" while the other fields start null.
 */
package com.ralvitor.http.params;

import java.io.Serializable;

/**
 * 圈子留言
 */
public class LeaveGpMsgParam implements Serializable {

	private static final long serialVersionUID = 1L;

	public String pid = "0";
	public String poiId;
	public String info;
	public String sns;
}
