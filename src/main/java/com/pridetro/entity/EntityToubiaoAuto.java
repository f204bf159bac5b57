/*
 * Holds a user's automatic bidding settings under their JSON key names, all as strings. The fields
 * come in _first and _last pairs for borrow_credit, apr and timelimit_month. Alongside them sit
 * account_min and tender_account, and several status fields: credit_status, vouch_status,
 * app_status and status.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 自动投标信息
 */
public class EntityToubiaoAuto extends BaseEntity {
	
	private static final long serialVersionUID = 1L;
	
	@SerializedName("id")
	public String id;
	@SerializedName("user_id")
	public String userId;
	@SerializedName("credit_status")
	public String credit_status;
	@SerializedName("borrow_credit_first")
	public String borrow_credit_first;
	@SerializedName("borrow_credit_last")
	public String borrow_credit_last;
	@SerializedName("apr_first")
	public String apr_first;
	@SerializedName("apr_last")
	public String apr_last;
	@SerializedName("timelimit_month_first")
	public String timelimit_month_first;
	@SerializedName("timelimit_month_last")
	public String timelimit_month_last;
	@SerializedName("account_min")
	public String account_min;
	@SerializedName("tender_account")
	public String tender_account;
	@SerializedName("vouch_status")
	public String vouch_status;
	@SerializedName("app_status")
	public String app_status;
	@SerializedName("status")
	public String status;

}
