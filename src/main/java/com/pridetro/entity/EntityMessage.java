/*
 * Holds one message row. addtime is the only non-String field, so Gson needs a numeric JSON value
 * for it.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 消息列表信息
 */
public class EntityMessage extends BaseEntity {

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	public String id;
	@SerializedName("user_id")
	public String user_id;
	@SerializedName("contents")
	public String contents;
	@SerializedName("status")
	public String status;
	@SerializedName("name")
	public String name;
	@SerializedName("send_username")
	public String send_username;
	@SerializedName("addtime")
	public long addtime;

}
