/*
 * Holds the amount key in the field ammunt, and needsub, which is "1" when a loan term can be
 * chosen and "0" when not.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * visa申请
 */
public class EntityVisaApply extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 申请金额 */
	@SerializedName("amount")
	public String ammunt;
	/** 是否可以选择借款期限 1可以，0 不可以 */
	@SerializedName("needsub")
	public String needsub;

}
