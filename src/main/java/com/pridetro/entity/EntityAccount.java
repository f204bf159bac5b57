/*
 * Holds the user's account data as parsed by Gson, mapping the server's JSON keys onto renamed
 * fields such as username to name, card_id to cardId and user_id to uid. Besides the inherited
 * code and msg, every field here is a String, including the amounts, the credit limit and the
 * status flags, so callers must parse numbers themselves. A missing key leaves the field null. The
 * keys end_date, sort and borrow_use keep their meaning to the caller, because this class only
 * carries their text.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 账户信息
 */
public class EntityAccount extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** app延期费用金额 */
	@SerializedName("app_account")
	public String appAccount;
	/** app分享送信用额度 */
	@SerializedName("app_share")
	public String appShare;
	/** 用户名 */
	@SerializedName("username")
	public String name;
	/** 头像地址 */
	@SerializedName("avatar")
	public String avatar;
	/** 身份证号码 */
	@SerializedName("card_id")
	public String cardId;
	/** 手机号码 */
	@SerializedName("phone")
	public String phone;
	/** 真实姓名 */
	@SerializedName("realname")
	public String realName;
	/** 是否实名认证 */
	@SerializedName("realname_status")
	public String realNameStatus;
	/** 是否手机认证 */
	@SerializedName("phone_status")
	public String phoneStatus;
	/** 账户总计? */
	@SerializedName("total")
	public String total;
	/** 可用账户金额? */
	@SerializedName("balance")
	public String balance;
	/** 信用额度? */
	@SerializedName("credit_limit")
	public String credit_limit;
	/** 用户ID */
	@SerializedName("user_id")
	public String uid;
	@SerializedName("end_date")
	public String endDate;
	@SerializedName("sort")
	public String sort;
	/** 是否认证 */
	@SerializedName("status")
	public String status;
	@SerializedName("borrow_use")
	public String borrowUse;
	/** 联系人状态 */
	@SerializedName("contact_status")
	public String contactStatus;
	/** 工作认证状态 */
	@SerializedName("job_status")
	public String jobStatus;

}
