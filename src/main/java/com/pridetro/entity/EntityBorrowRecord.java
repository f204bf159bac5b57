/*
 * Summarizes a user's borrowing as returned by the server, with every amount and count kept as a
 * String. Gson matches fields by their JSON keys, which often differ from the field names. For
 * example, total fills count, sumoney fills repayTotal, rmoney fills releasingLoan and late_nums
 * fills overdueNumber. The key rtimes is copied under its own name with no further meaning given
 * here.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 借款记录数据
 */
public class EntityBorrowRecord extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 借款总额 */
	@SerializedName("borrow_account")
	public String totalBorrow;
	/** 待还本金 */
	@SerializedName("wait_repay_account")
	public String repaying;
	/** 已还金额 */
	@SerializedName("all_repay_account")
	public String repaid;
	@SerializedName("rtimes")
	public String rtimes;
	/** 逾期次数 */
	@SerializedName("late_nums")
	public String overdueNumber;
	/** 逾期金额 */
	@SerializedName("latemoney")
	public String overdueMoney;

	/** 申请借款总数 */
	@SerializedName("total")
	public String count;
	/** 已还期数 */
	@SerializedName("has_repay_times")
	public String has_repay_times;
	/** 待还期数 */
	@SerializedName("wait_repay_times")
	public String wait_repay_times;
	/** 总利息 */
	@SerializedName("all_interest")
	public String totalInterest;
	/** 借款总额占信用额度的比例 */
	@SerializedName("borrow_interest_scale")
	public String totalBorrowRate;
	/** 待还总数 */
	@SerializedName("sumoney")
	public String repayTotal;
	/** 正在募标 */
	@SerializedName("rmoney")
	public String releasingLoan;

}
