package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 地区（省或城市）
 */
public class EntityArea implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 地区ID */
	@SerializedName("id")
	public String id;

	/** 地区名称 */
	@SerializedName("name")
	public String name;

}
