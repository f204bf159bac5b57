/*
 * Summarizes a user's investments as strings. The key total fills count, pjsyl fills pinjunShouyi
 * and tender_interest_yes fills tenderInterest. The rmoney, etimes, emoney, times, sumoney, tmoney
 * and rtimes keys keep their own names.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 投资汇总数据
 */
public class EntityTouziHuizong extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 笔数 */
	@SerializedName("total")
	public String count;
	/** 平均收益率(正在还款) */
	@SerializedName("pjsyl")
	public String pinjunShouyi;
	/** (正在还款)收益金额 */
	@SerializedName("rmoney")
	public String rmoney;
	/** 平均收益率(已经还款) */
	@SerializedName("etimes")
	public String etimes;
	/** (已经还款)收益金额 */
	@SerializedName("emoney")
	public String emoney;
	/** 累计投资次数 */
	@SerializedName("times")
	public String times;
	/** 累计投资金额 */
	@SerializedName("sumoney")
	public String sumoney;
	/** 投资总额 */
	@SerializedName("tmoney")
	public String tmoney;
	/** 投资总笔数 */
	@SerializedName("rtimes")
	public String rtimes;
	/** 待收利息 */
	@SerializedName("tender_interest_yes")
	public String tenderInterest;
	/** 投资成功笔数 */
	@SerializedName("tender_success_account")
	public String tenderSuccessAccount;

}
