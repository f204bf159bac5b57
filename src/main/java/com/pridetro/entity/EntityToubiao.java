/*
 * Holds the full details of one bid target as returned by the server, with every value kept as a
 * String. Gson fills each field from its JSON key, and many names differ from their keys. For
 * example, name fills usedTo, account fills lendMoney, qx fills bQx and award fills reward. The
 * key borrow_type2 fills bType2 and borrow_apr2 fills bApr2, which sit beside borrow_type and
 * borrow_apr but are separate values. A key the server leaves out stays null. The same class
 * serves both the detail response and each row of EntityToubiaoList.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 投标信息
 */
public class EntityToubiao extends BaseEntity {
	
	private static final long serialVersionUID = 1L;
	
	/** 借款ID */
	@SerializedName("id")
	public String id;
	/** 借款NID */
	@SerializedName("borrow_nid")
	public String nid;
	/** 类型 */
	@SerializedName("tit")
	public String type;
	/** 发布者 */
	@SerializedName("username")
	public String username;
	/** 用途 */
	@SerializedName("name")
	public String usedTo;
	/** 期限 */
	@SerializedName("borrow_period")
	public String borrowPeriod;
	/** 利率 */
	@SerializedName("borrow_apr")
	public String rate;
	/** 借款总额 */
    @SerializedName("account")
	public String lendMoney;
    /** 还款方式 */
    @SerializedName("qx")
	public String bQx; 
    /** 最小加入金额 */
    @SerializedName("borrow_tender_account_min")
	public String bTenderAccountMin;
    /** 还剩多长时间结束 */
    @SerializedName("borrow_end")
	public String bEnd;
    /** 进度 */
    @SerializedName("borrow_account_scale")
	public String progress;
    /** 借款产品名称 */
    @SerializedName("borrow_name")
	public String bName;
    
    /** 基本参数 借款类型 */
    @SerializedName("borrow_type")
	public String bType; 
    /** 借款金额 */
    @SerializedName("borrow_type2")
	public String bType2; 
    /** 利率 */
    @SerializedName("borrow_apr2")
	public String bApr2; 
    
    /** 基本参数 借款用途 */
    @SerializedName("borrow_use")
	public String bUse; 
    /** 投标金额 借款总额 */
    @SerializedName("borrow_account_wait")
	public String bAccountWait; 
    /** 借款进度 */
    @SerializedName("borrow_account_yes")
	public String bAccountYes; 
    
    /** 固定参数 净资产折扣-ZCZK */
    @SerializedName("borrow_zczk")
	public String bZCZK; 
    /** 可融资额度(公式:净资产*净资产折扣-已融资债权) */
    @SerializedName("borrow_jkfgs")
	public String bJKFGS; 
    /** 定保机构 */
    @SerializedName("borrow_dbjg")
	public String bDBJG; 
    /** 风险保障措施 */
    @SerializedName("borrow_fxbzcs")
	public String bFXBZCS; 
    /** 投资人奖励 */
    @SerializedName("borrow_jl")
	public String bJl; 
    /** 借款用途 */
    @SerializedName("borrow_jkyt")
	public String bJKYT; 
    
    /** 投资人奖励 获得百分比 */
    @SerializedName("award_scale")
	public String awardScale; 
    /** 奖励 */
    @SerializedName("award")
	public String reward; 
}
