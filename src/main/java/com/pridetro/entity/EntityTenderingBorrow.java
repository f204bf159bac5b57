/*
 * Holds one loan currently open for bids, all as strings. borrow_type is the type code (1 or 2 per
 * its note) and tit is its display name. addtime fills pulishData and borrow_account_scale fills
 * progress.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 正在招标的借款列表数据
 */
public class EntityTenderingBorrow extends BaseEntity {
	
	private static final long serialVersionUID = 1L;
	
	/** 方可借款名称 */
	@SerializedName("name")
	public String name;
	/** 借款速度 晒股 或 消费 */
	@SerializedName("tit")
	public String typeName;
	/** 借款速度 1为晒股，2为消费 */
	@SerializedName("borrow_type")
	public String type;
	/** 借款发布时间 */
	@SerializedName("addtime")
	public String pulishData;
	/** 借款金额 */
	@SerializedName("account")
	public String money;
	/** 进度 */
	@SerializedName("borrow_account_scale")
	public String progress;
	/** 借款周期 */
	@SerializedName("borrow_period")
	public String deadline;
	/** 借款的风格，1为可用（默认），2为可用，再借，分期 */
	@SerializedName("borrow_style")
	public String style;
	/** 年化利率 */
	@SerializedName("borrow_apr")
	public String rate;
	
}
