package com.ralvitor.http.info;

import java.io.Serializable;

/**
 * 圈子留言
 */
public class GpMsgInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String info;
	public String img;
	public String createdAt;
	public String replyNum;
	public UserInfo user = new UserInfo();
}
