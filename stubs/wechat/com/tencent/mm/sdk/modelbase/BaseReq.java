// Stands in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves; written from the app's callers only.
package com.tencent.mm.sdk.modelbase;

/**
 * No getType or checkArgs here, unlike the SDK's BaseReq.
 */
public abstract class BaseReq {

	/** 标识一个请求，回复中原样带回 */
	public String transaction;
}
