/*
 * Holds the emergency contacts returned by the server as flat numbered fields instead of a list.
 * Contacts 2 through 7 each have a linkman and a phone. Only contacts 2 and 3 also carry a
 * relation. Each field keeps its JSON key as its name.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 联系方式信息
 */
public class EntityContactInfo extends BaseEntity {

	private static final long serialVersionUID = 1L;

	@SerializedName("linkman2")
	public String linkman2;
	@SerializedName("phone2")
	public String phone2;
	@SerializedName("relation2")
	public String relation2;
	@SerializedName("linkman3")
	public String linkman3;
	@SerializedName("phone3")
	public String phone3;
	@SerializedName("relation3")
	public String relation3;
	@SerializedName("linkman4")
	public String linkman4;
	@SerializedName("phone4")
	public String phone4;
	@SerializedName("linkman5")
	public String linkman5;
	@SerializedName("phone5")
	public String phone5;
	@SerializedName("linkman6")
	public String linkman6;
	@SerializedName("phone6")
	public String phone6;
	@SerializedName("linkman7")
	public String linkman7;
	@SerializedName("phone7")
	public String phone7;

}
