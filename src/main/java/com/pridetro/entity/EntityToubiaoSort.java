/*
 * Holds one text value per list or account page, keyed order1 to order12 plus order_app. Gson
 * matches these fields by key, not by position, so order6 being declared before order5 has no
 * effect. Each value is a raw string, and a missing key leaves its field null.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 投标排序
 */
public class EntityToubiaoSort extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 标列表--待发布 */
	@SerializedName("order1")
	public String order1;
	/** 标列表--招标中 */
	@SerializedName("order2")
	public String order2;
	/** 标列表--还款中 */
	@SerializedName("order3")
	public String order3;
	/** 标列表--已完成 */
	@SerializedName("order4")
	public String order4;
	/** 债权转让 */
	@SerializedName("order6")
	public String order6;
	/** 待收明细 */
	@SerializedName("order5")
	public String order5;
	/** 回收站 */
	@SerializedName("order7")
	public String order7;
	/** 账户总览 */
	@SerializedName("order8")
	public String order8;
	/** 优惠卷 */
	@SerializedName("order9")
	public String order9;
	/** 账户调账 */
	@SerializedName("order10")
	public String order10;
	/** 提现 */
	@SerializedName("order11")
	public String order11;
	/** App跳转 */
	@SerializedName("order_app")
	public String order_app;
	/** 冻结金额 */
	@SerializedName("order12")
	public String order12;

}
