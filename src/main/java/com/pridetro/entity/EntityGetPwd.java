/*
 * Returns the account name found during password recovery, read from the username key.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 返回找回密码 实体类
 */
public class EntityGetPwd extends BaseEntity {
	
	private static final long serialVersionUID = 1L;
	
	/** 用户帐号 */
	@SerializedName("username")
	public String username;
	
}
