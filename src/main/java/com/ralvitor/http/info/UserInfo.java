/*
 * Serializable user profile; after login, one instance is kept in MPApplication.user.
 */
package com.ralvitor.http.info;

import java.io.Serializable;

/**
 * 用户
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String userid;
	public String username;
	/** 头像地址 */
	public String image;
	public String realName;
	public String gender;
	/**
	 * Store.getConstellation turns this id into a name, and gives empty text for anything outside
	 * 1..12.
	 */
	public String constellationId;
	public String cityName;
	/** yyyy-MM-dd... */
	public String birth;

	public String getUserImage() {
		return image;
	}

	public String getName() {
		return username;
	}
}
