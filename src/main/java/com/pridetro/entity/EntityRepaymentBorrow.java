/*
 * Holds one repayment schedule row as strings, mapping keys such as repay_account to money and
 * late_days to overdueDays. The tit key gives the type's display name and borrow_type gives its
 * code.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 还款情况列表 实体类
 */
public class EntityRepaymentBorrow extends BaseEntity {
	
	private static final long serialVersionUID = 1L;
	
	/** 借款ID */
	@SerializedName("id")
	public String id;
	/** 借款NID */
	@SerializedName("borrow_nid")
	public String nid;
	/** 期限 */
	@SerializedName("repay_period")
	public String period;
	/** 应还金额 */
	@SerializedName("repay_account")
	public String money;
	/** 应还时间 */
	@SerializedName("repay_time")
	public String repayTime;
	/** 借款状态 */
	@SerializedName("status")
	public String status;
	/** 逾期天数 */
	@SerializedName("late_days")
	public String overdueDays;
	/** 借款名字 */
	@SerializedName("borrow_name")
	public String name;
	
	/** 借款类型代码 */
	@SerializedName("borrow_type") 
	public String typeCode;
	/** 借款类型名称 */
	@SerializedName("tit") 
	public String typeName;
}
