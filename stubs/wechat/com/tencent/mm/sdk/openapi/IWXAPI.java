// Stands in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves; written from the app's callers only.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** 发送请求；替身直接以"分享成功"回复，打开应用的wxapi.WXEntryActivity */
	boolean sendReq(BaseReq req);

	/** 从回调Intent中取出回复交给handler.onResp；Intent不带回复时返回false */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
