/*
 * Wraps the message rows found under the list key.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 消息列表
 */
public class EntityMessageList extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 列表 */
	@SerializedName("list")
	public List<EntityMessage> list;

}
