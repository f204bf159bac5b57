/*
 * Holds the user's fund breakdown as strings. Keys are renamed where noted: borrow_repay_wait
 * becomes repayingTotal and audit_cash_money becomes withdrawsCash. The capitalized key
 * NoFrostReward must match the JSON exactly.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 资金详细数据
 */
public class EntityFundsDetail extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 冻结金额 */
	@SerializedName("frost")
	public String frost;
	/** 待收金额 */
	@SerializedName("await")
	public String await;
	/** 待还金额 */
	@SerializedName("borrow_repay_wait")
	public String repayingTotal;
	/** 账户余额 */
	@SerializedName("balance")
	public String balance;
	/** 账户总额 */
	@SerializedName("total")
	public String total;
	/** 普通奖金 */
	@SerializedName("NoFrostReward")
	public String NoFrostReward;
	
	/** 待审核金额 */
	@SerializedName("audit_cash_money")
	public String withdrawsCash;

	/** 账户流入 */
	@SerializedName("inBalance")
	public String inBalance;
	/** 账户流出 */
	@SerializedName("outBalance")
	public String outBalance;

}
