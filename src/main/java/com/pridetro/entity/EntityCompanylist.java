/*
 * The list key holds a single EntityCompanyInfo object, not an array.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 联系方式
 */
public class EntityCompanylist extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 联系方式信息 */
	@SerializedName("list")
	public EntityCompanyInfo list;

}
