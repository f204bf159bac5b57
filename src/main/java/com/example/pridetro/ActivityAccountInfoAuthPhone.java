/*
 * Verifies the user's phone number in two steps. Tapping the get-code control checks the typed
 * number, starts a 60-second countdown that locks the control, and sends a GET request; a reply
 * with code 1 records that number in the phone field. Tapping commit then needs both inputs plus
 * that recorded number, and sends it with the code. On success it saves the returned phone to
 * preferences and to the in-memory account, then closes the screen. Any failure in the code
 * request cancels the countdown and calls onFinish directly, so the control unlocks at once.
 */
package com.example.pridetro;

import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pridetro.entity.BaseEntity;
import com.pridetro.entity.EntityAccount;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.ParseJson;
import com.pridetro.util.PreferenceUtil;

public class ActivityAccountInfoAuthPhone extends BaseActivity implements OnClickListener{
	
	private View view;
	/**
	 * Created in onCreateView with a 60 000 ms span and a 1 000 ms step, and shared by the
	 * code-request callbacks and onDestroy.
	 */
	private CountTimer timer;
	private TextView tvGetCode,tvPhone;
	private EditText etPhone,etCode;
	private Button btnCommit;
	/**
	 * Number for which a code was successfully requested. It stays null until the first reply with
	 * code 1, and commit sends this value rather than whatever is in the input.
	 */
	private String phone;
	
    @Override
    protected void onCreateView() {
    	super.onCreateView();
    	System.out.println("dzb account home onCreateView");
    	setContent(R.layout.fragment_account_info_phone);
		
    	tvPhone = (TextView) findViewById(R.id.tv_phone);
    	etPhone = (EditText) findViewById(R.id.et_phone);
    	etCode = (EditText)findViewById(R.id.et_code);
    	tvGetCode = (TextView) findViewById(R.id.bt_get_code);
    	btnCommit = (Button) findViewById(R.id.bt_commit);
    	
    	btnCommit.setOnClickListener(this);
    	tvGetCode.setOnClickListener(this);
    	
    	EntityAccount entityAccount = MyApplication.getAccount(this);
    	if(entityAccount != null){
    		tvPhone.setText(entityAccount.phone);
    	}
    	timer = new CountTimer(1000*60,1000);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The title bar is set again on every resume instead of once at creation.
    	initTitle();
    }

    @Override
    protected void onDestroy() {
    	// Stopping the countdown keeps any later tick or finish callback from writing to this
    	// screen's views after it is destroyed.
    	timer.cancel();
    	super.onDestroy();
    }
    
	private void initTitle(){
    	setTitle("手机认证");
    	setLeftIcon(R.drawable.icon_back);
    	setOnLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	// The base treats any value other than VISIBLE as hide, so this removes both the right
    	// icon and the right text.
    	setRightVisibility(View.INVISIBLE);
    }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    		case R.id.bt_commit:
    			// This local shadows the field, so the check below has to use this.phone.
    			String phone = etPhone.getText().toString().trim();
    			String code = etCode.getText().toString().trim();
    			if("".equals(phone)){
    				etPhone.setError("请输入手机号码");
    				return;
    			}
    			if("".equals(code)){
    				etCode.setError("请输入验证码");
    				return;
    			}
    			// A non-empty input is not enough here: the code request must already have
    			// succeeded.
    			if(this.phone == null){
    				CommonUtil.showDialog(this, "请先获取验证码");
    				return;
    			}
    			commit(code);
    			break;
    		case R.id.bt_get_code:
    			if(!CommonUtil.isMobileNO(etPhone.getText().toString())){
    				etPhone.setError("请输入正确的手机号码");
    				return;
    			}
    			// The countdown starts before the request is sent, so the control stays locked
    			// while the reply is pending.
    			timer.start();
    			RequestQueue requestQueue = HttpUtil.getRequestQueue(this);
    			if(requestQueue != null){
    				StringRequest certifyVerifyCodeRequest  = new StringRequest(
    						Method.GET,
    						HttpUrls.getCertifyVerifyCodeUrl(MyApplication.getUid(ActivityAccountInfoAuthPhone.this),etPhone.getText().toString()),
    						new Listener<String>() {
					  	        @Override
					  	        public void onResponse(String response) {
					  	            System.out.println("dddddd:reg:"+response);
					  	        	hideProgressBar();
					  	        	if(response != null){
					  	        		BaseEntity baseEntity = ParseJson.json2Object(response.toString(),BaseEntity.class);
					  	        		if(baseEntity != null){
					  	        			if(baseEntity.code == 1){
					  	        				// Copies whatever text is in the input at the moment
					  	        				// the reply arrives.
					  	        				ActivityAccountInfoAuthPhone.this.phone = etPhone.getText().toString();
					  	        			}else{
					  	        				CommonUtil.showDialog(ActivityAccountInfoAuthPhone.this, baseEntity.msg);
					  	        				// cancel does not call onFinish, so it is called by
					  	        				// hand here to restore the clickable state right
					  	        				// away.
					  	        				timer.cancel();
					  	        				timer.onFinish();
					  	        			}
					  	        		}else{
				  	        				CommonUtil.showDialog(ActivityAccountInfoAuthPhone.this, "解析出错");
				  	        				timer.cancel();
				  	        				timer.onFinish();
					  	        		}
					  	        	}else{
			  	        				CommonUtil.showDialog(ActivityAccountInfoAuthPhone.this, "响应出错");
			  	        				timer.cancel();
			  	        				timer.onFinish();
					  	        	}
					  	        }
					       },
					       new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
			  	        				CommonUtil.showDialog(ActivityAccountInfoAuthPhone.this, error.toString());
			  	        				timer.cancel();
			  	        				timer.onFinish();
							}
					});
    				requestQueue.add(certifyVerifyCodeRequest);
    				requestQueue.start();
    			}
    			break;
		default:
			break;
		}
    }

  //提交认证
  	private void commit(String code){
  		// The button stays disabled until one of the callbacks below re-enables it, which prevents
  		// duplicate submissions while a request is pending.
  		btnCommit.setEnabled(false);
  		btnCommit.setText("提交中...");
  		RequestQueue requestQueue = HttpUtil.getRequestQueue(this);
  		if(requestQueue != null){
  			String url = HttpUrls.getCertifyPhoneUrl(MyApplication.getUid(this),phone,code);
  			StringRequest stringRequest = new StringRequest(Request.Method.GET,url,new Listener<String>(){
				@Override
				public void onResponse(String response) {
					hideProgressBar();
					EntityAccount result = ParseJson.json2Object(response,EntityAccount.class);
					if(result == null){
						HttpUtil.showErrorParseDialog(ActivityAccountInfoAuthPhone.this);
					}else{
						if(result.code == 1){
							// The number goes both to preferences and to the cached account
							// object, so later reads from either source see it.
							PreferenceUtil.saveString(ActivityAccountInfoAuthPhone.this,Constant.ACCOUNT_phone,result.phone);
							MyApplication.getAccount(ActivityAccountInfoAuthPhone.this).phone = result.phone;
							CommonUtil.showDialog(ActivityAccountInfoAuthPhone.this, result.msg);
							finish();
						}else{
							CommonUtil.showDialog(ActivityAccountInfoAuthPhone.this, result.msg);
						}
					}
					
					// This also runs after success, where finish has already been requested.
					btnCommit.setEnabled(true);
					btnCommit.setText("确定");
				}
			},new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError error) {
					HttpUtil.showErrorResponseDialog(ActivityAccountInfoAuthPhone.this,error);
					btnCommit.setEnabled(true);
					btnCommit.setText("确定");
				}				
			});
			requestQueue.add(stringRequest);
			requestQueue.start();
  		}
  	}

    
    /**
     * onTick divides by 1000 with integer division, so the display truncates: 59 400 ms left shows
     * 59.
     */
    class CountTimer extends CountDownTimer{

		public CountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tvGetCode.setClickable(true);
			tvGetCode.setText("点击获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is turned off again on every tick, so the control cannot be tapped
			// until onFinish runs.
			tvGetCode.setClickable(false);
			tvGetCode.setText("剩余"+millisUntilFinished/1000+"秒");
		}
    }
}
