/*
 * Holds a visa application's state as strings. applystate gives the status value and applytext the
 * matching text. The other fields carry due-loan and late-repayment values for display.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * visa申请
 */
public class EntityVisa extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 申请状态值 */
	@SerializedName("applystate")
	public String applyState;
	/** 申请状态 */
	@SerializedName("applytext")
	public String applyText;

	/** 有借款到期时，列表展示列名 */
	@SerializedName("end_account")
	public String endAccount;
	/** 有借款到期时，列表展示列名 */
	@SerializedName("end_time")
	public String endTime;
	/** 显示 */
	@SerializedName("borrow_account")
	public String borrowAccount;
	/** 显示 */
	@SerializedName("app_amount")
	public String appAmount;
	/** 显示 */
	@SerializedName("late_repay_status")
	public String lateRepayStatus;
	/** 显示文案 */
	@SerializedName("late_repay_contents")
	public String lateRepayContents;

}
