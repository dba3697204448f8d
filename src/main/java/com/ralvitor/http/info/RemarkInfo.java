/*
 * Base remark shape that RemarkListHandler fills. The author object is created up front, so user_*
 * tags can be written straight into it.
 */
package com.ralvitor.http.info;

import java.io.Serializable;

/**
 * 商品评论
 */
public class RemarkInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String info;
	public String img;
	public String createdAt;
	public String replyNum;
	/** 评论人 */
	public UserInfo user = new UserInfo();
}
