/*
 * Wraps the EntityTouzi rows found under the list key.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 投资列表
 */
public class EntityTouziList extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 列表 */
	@SerializedName("list")
	public List<EntityTouzi> list;

}
