// Stands in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves; written from the app's callers only.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

	/** 消息的内容（网页、应用数据等） */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public IMediaObject mediaObject;
	private Bitmap thumbImage;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * Keeps the Bitmap as is; the SDK compresses it into thumbData.
	 */
	public void setThumbImage(Bitmap thumbImage) {
		this.thumbImage = thumbImage;
	}
}
