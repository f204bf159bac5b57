/*
 * Describes one image with its type ID, image URL and two link fields; per its field note, an
 * empty webname means tapping does nothing.
 */
package com.pridetro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Splash
 */
public class EntityImage extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 类型ID */
	@SerializedName("type_id")
	public String typeId;
	/** 图片URL */
	@SerializedName("url")
	public String url;
	/** 点击图片跳转链接，为空不跳转 */
	@SerializedName("webname")
	public String webName;
	/** 点击跳转链接 */
	@SerializedName("fileurl")
	public String fileUrl;

}
