/*
 * Carries a bank card record from the server; the keys bank, account and branch map to bankName,
 * cardNumber and bankBranch, and all values stay strings.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 银行卡信息
 */
public class EntityBankcard extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 工资发放银行 */
	@SerializedName("bank")
	public String bankName;
	/** 所在城市 */
	@SerializedName("city")
	public String city;
	/** 银行卡号 */
	@SerializedName("account")
	public String cardNumber;
	/** 所在开户银行支行 */
	@SerializedName("branch")
	public String bankBranch;
	/** 所在省 */
	@SerializedName("province")
	public String province;

}
