/*
 * Wraps the repayment rows found under the list key.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 还款情况列表
 */
public class EntityRepaymentBorrowList extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 列表 */
	@SerializedName("list")
	public List<EntityRepaymentBorrow> list;

}
