/*
 * Wraps the open-loan rows found under the list key.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 正在招标的借款列表
 */
public class EntityTenderingBorrowList extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 列表 */
	@SerializedName("list")
	public List<EntityTenderingBorrow> list;

}
