// Stands in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves; written from the app's callers only.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Fakes WeChat's replies: the API ignores appId and checkSignature and never opens WeChat, unlike
 * the real SDK, which hands requests to WeChat; sendReq at once starts the app's own
 * WXEntryActivity with a success reply.
 */
public class WXAPIFactory {

	private static final String EXTRA_ERR_CODE = "com.tencent.mm.sdk.stub.errCode";
	private static final String EXTRA_TRANSACTION = "com.tencent.mm.sdk.stub.transaction";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StubApi(context);
	}

	/** 每个请求都像用户已分享完成一样，立即回调应用的 <包名>.wxapi.WXEntryActivity */
	private static class StubApi implements IWXAPI {
		private final Context context;

		StubApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req == null) {
				return false;
			}
			String packageName = context.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			intent.putExtra(EXTRA_TRANSACTION, req.transaction);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
