/*
 * Holds the data for the home screen: user profile and verification flags, balance and credit
 * limit, platform totals, banner images and the newest notice and message IDs. The status fields
 * are digit strings whose codes differ by field; for example, company_status 2 means pending
 * review while contact_status 2 means reviewed. maxNewsID and maxMsgID use "0" for none, so
 * callers compare strings or parse them. Each adImages item is an EntityImage, which also inherits
 * its own code and msg.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 首页数据
 */
public class EntityHome extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 用户头像 */
	@SerializedName("avatar")
	public String avatar;
	/** 手机号 */
	@SerializedName("phone")
	public String phone;
	/** 真实姓名 */
	@SerializedName("realname")
	public String realName;
	/** 是否实名认证，0未认证，1已认证 */
	@SerializedName("realname_status")
	public String realNameStatus;
	/** 是否手机认证，0未认证，1已认证 */
	@SerializedName("phone_status")
	public String phoneStatus;
	/** 工资发放属性，0未认证，1已审核，2待审核 */
	@SerializedName("company_status")
	public String company_status;
	/** 个人资产，0未认证，1、已填写待审核，2、已审核 */
	@SerializedName("contact_status")
	public String contact_status;
	/** 账户可用余额 */
	@SerializedName("balance")
	public String balance;
	/** 信用额度 */
	@SerializedName("credit_limit")
	public String credit_limit;
	/** 借款成功次数 */
	@SerializedName("borrowSuccessNum")
	public String borrowSuccessNum;

	/** 累计用户数 */
	@SerializedName("totalUsers")
	public String totalUsers;
	/** 最新收益金额 */
	@SerializedName("totalIncome")
	public String totalIncome;

	/** 验证通过：1，身份账户未欠款 */
	@SerializedName("flag")
	public String flag;
	/** 身份证号码 */
	@SerializedName("card_id")
	public String cardId;
	
	/** 点击banner的图片 */
	@SerializedName("adImages")
	public List<EntityImage> adImages;
	
	/** 安卓，app的下载链接 */
	@SerializedName("downloadUrl")
	public String downloadUrl;
	
	/** 最大的公告id，0表示没有公告 */
	@SerializedName("maxNewsID")
	public String maxNewsID;
	/** 最大的消息id，0表示没有消息 */
	@SerializedName("maxMsgID")
	public String maxMsgID;
	
}
