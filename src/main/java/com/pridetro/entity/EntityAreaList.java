/*
 * Wraps the province list and the city list of EntityArea items, read from the JSON keys plist and
 * clist.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 地区列表
 */
public class EntityAreaList extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 省/特区列表 */
	@SerializedName("plist")
	public List<EntityArea> plist;

	/** 城市列表 */
	@SerializedName("clist")
	public List<EntityArea> clist;

}
