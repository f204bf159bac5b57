/*
 * Handles the WeChat SDK callback: onCreate hands the launching intent to MainActivity.api, and
 * the SDK reports the outcome to onResp. When WeChat reports success and MainActivity.sharetag is
 * 1, onResp sends a GET for the current user's share-credit URL through the shared Volley queue.
 * It shows any server msg as a long toast. Each branch of onResp ends in finishss, which closes
 * the activity about 500 ms later.
 */
package com.example.pridetro.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.pridetro.MainActivity;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.entity.BaseEntity;
import com.pridetro.net.HttpUrls;
import com.pridetro.util.ParseJson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调入口
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wxentry);
        
        // Reads the static MainActivity.api, so it must already be set up when WeChat launches
        // this activity; the SDK then calls onReq or onResp on this instance.
        MainActivity.api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {}

    @Override
    public void onResp(BaseResp resp) {
		// 分享成功后请求服务器增加信用额度
		if (resp.errCode == BaseResp.ErrCode.ERR_OK && MainActivity.sharetag == 1) {
			RequestQueue mQueue = MyApplication.getRequestQueue(WXEntryActivity.this);
			String uid = MyApplication.getUid(WXEntryActivity.this);
			String url = HttpUrls.getShareCreditUrl(uid);
			StringRequest stringRequest = new StringRequest(Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (response != null) {
								BaseEntity baseEnt = ParseJson.json2Object(
										response.toString(), BaseEntity.class);
								// A toast appears only if parsing yields an entity with a
								// non-empty msg; a body such as {"code":1,"msg":""} closes without
								// showing anything.
								if (baseEnt != null
										&& ((baseEnt.msg != null && baseEnt.msg
												.length() > 0))) {
									Toast.makeText(WXEntryActivity.this, baseEnt.msg, Toast.LENGTH_LONG)
											.show();
								}
							}
							finishss();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							finishss();
						}
					});
			mQueue.add(stringRequest);
			mQueue.start();
		} else {
			// Errors, cancellations, or a sharetag other than 1 skip the server call and only
			// close the activity.
			finishss();
		}
    }
    
    // 延迟500毫秒后关闭窗口
    public void finishss() {
    	final Handler handler = new Handler() {
    		@Override
		    public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			WXEntryActivity.this.finish();
		    }
    	};
    	// The Runnable fires after 500 ms and sends an empty message, and handling that message
    	// calls finish, so the activity closes no sooner than that.
    	handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 500);
    }
}
