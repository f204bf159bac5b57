// Stands in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves; written from the app's callers only.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public interface ErrCode {
		/**
		 * Only ERR_OK here; the SDK defines more codes.
		 */
		int ERR_OK = 0;
	}

	public int errCode;

	/** 对应请求的transaction */
	public String transaction;
}
