/*
 * Holds the company's name, address, landline number (tel) and service number (qtel), each a plain
 * string.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 系统公司基本信息
 */
public class EntityCompanyInfo extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 公司名称 */
	@SerializedName("name")
	public String name;
	/** 公司地址 */
	@SerializedName("address")
	public String address;
	/** 城市区号+座机号码 */
	@SerializedName("tel")
	public String tel;
	/** 服务电话 */
	@SerializedName("qtel")
	public String qtel;

}
