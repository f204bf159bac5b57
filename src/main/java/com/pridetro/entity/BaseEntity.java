/*
 * Base of the Gson-parsed response entities: each response carries a numeric code and a msg text
 * that every subclass inherits.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 实体基类
 */
public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 错误码 */
	@SerializedName("code")
	public int code;

	/** 错误信息 */
	@SerializedName("msg")
	public String msg;

	
}
