/*
 * The list key holds one EntityToubiao object, not an array.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 投标信息数据
 */
public class EntityToubiaoDetail extends BaseEntity {
	
	private static final long serialVersionUID = 1L;
	
	/** 投标信息 */
	@SerializedName("list")
	public EntityToubiao toubiao;
	
}
