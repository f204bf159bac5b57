/*
 * Holds one investment row. Key names often differ from field names: name fills name but
 * borrow_name fills bName, tender_account fills money, recover_account_yes fills yishou and dayss
 * fills period. borrow_period fills bPeriod, kept apart from period.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 投资列表
 */
public class EntityTouzi extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 借款人用户名 */
	@SerializedName("borrow_username")
	public String borrower;
	/** 借款名称 */
	@SerializedName("borrow_name")
	public String bName;
	/** 借款ID */
	@SerializedName("name")
	public String name;
	/** 借款类型 */
	@SerializedName("tit")
	public String type;
	/** 借款金额 */
	@SerializedName("tender_account")
	public String money;
	/** 借款利率 */
	@SerializedName("borrow_apr")
	public String apr;
	/** 进度 */
	@SerializedName("borrow_account_scale")
	public String progress;
	/** 状态 */
	@SerializedName("status")
	public String status;
	/** 预计收益 */
	@SerializedName("recover_account_yes")
	public String yishou;
	
	/** 借款周期 */
	@SerializedName("borrow_period")
	public String bPeriod;
	
	/** 投资天数  */
	@SerializedName("dayss")
	public String period;
    /** 下期还款时间 */
    @SerializedName("repay_next_time")
	public String repay_next_time;
	
}
