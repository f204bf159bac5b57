/*
 * Wraps the EntityToubiao rows found under the list key.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 投标列表 实体类
 */
public class EntityToubiaoList extends BaseEntity {
	
	private static final long serialVersionUID = 1L;
	
	/** 投标列表 */
	@SerializedName("list")
	public List<EntityToubiao> list;
	
	
}
