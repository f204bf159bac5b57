/*
 * Two-step screen for recovering the transaction password with an SMS code. In step one, the
 * get-code button starts a 60-second countdown and sends a GET request for a code, using the phone
 * and uid taken from the stored account. Entering any non-blank code hides step one and shows step
 * two. Step two checks the identity number and the new password pair, then POSTs the password and
 * the typed code to a URL built from the application uid and the identity number. onCreateView
 * must run before any click, because it creates the timer and fills phone and uid.
 */
package com.pridetro.fragment.account.info;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.entity.BaseEntity;
import com.pridetro.entity.EntityAccount;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentAccount;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.ParseJson;

import java.util.HashMap;
import java.util.Map;

public class FragmentAccountInfoFindOperPwd extends BaseSubFragment implements View.OnClickListener {

	private View view;
	/**
	 * Containers for step one and step two inside the same inflated layout; onClick switches
	 * between them by visibility.
	 */
	private View view1,view2;
	
	private Button btNext;
	private EditText etPhone;
	private EditText etCode;
	private Button btnCommit;
	
	private Button getcheckcode;
	private EditText etCardId;
	private EditText etNewpwd,etConfirmpwd;
	/**
	 * Countdown shared by requestCode and its callbacks; it is created once in onCreateView.
	 */
	private CountTimer timer;
	
	@Override
	public void onResume() {
		super.onResume();
		FragmentAccount.getInstance().isRoot = false;
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		System.out.println("dzb account home onCreateView");
		// The view is inflated once and kept, so returning to this screen shows the same fields,
		// typed text and visible step.
		if(view==null) {
			view = inflater.inflate(R.layout.fragment_account_info_find_oper_pwd, container, false);
			
			view1 = view.findViewById(R.id.step_1_layout);
			view2 = view.findViewById(R.id.step_2_layout);
			etPhone = (EditText)view.findViewById(R.id.et_get_code);
			etCode = (EditText)view.findViewById(R.id.et_code);
			btNext = (Button)view.findViewById(R.id.bt_next);
			getcheckcode=(Button)view.findViewById(R.id.bt_get_code);
			btNext.setOnClickListener(this);
			getcheckcode.setOnClickListener(this);
			
			//第二步
			etCardId = (EditText)view.findViewById(R.id.et_identity_id);
			etNewpwd=(EditText)view.findViewById(R.id.et_new_pwd);
			etConfirmpwd=(EditText)view.findViewById(R.id.et_confirm_pwd);
			btnCommit = (Button)view.findViewById(R.id.bt_commit);
			btnCommit.setOnClickListener(this);
			
			// 60000 ms in 1000 ms steps gives about sixty ticks, each showing the whole seconds
			// left on the get-code button.
			timer=new CountTimer(60000,1000);
			account = MyApplication.getAccount(mActivity);
			// phone and uid stay null when there is no stored account or its phone is empty, and
			// requestCode sends them as they are.
			if(account!=null) {
				if(account.phone!=null && account.phone.length()>0) {
					etPhone.setText(account.phone);
					phone=account.phone;
					uid=account.uid;
				}
			}
		}
		else {
			removeFromParent(view);
		}

		return view;
	}

	@Override
	public void initTitle() {
		if (mActivity == null) {
			System.out.println("Fragment activity is null");
		}
		else {
			mActivity.setTitle("短信验证");
			mActivity.setLeftIcon(R.drawable.icon_back);
			mActivity.setOnLeftClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					back();
				}
			});
			mActivity.setRightVisibility(View.INVISIBLE);
		}
	}
	private EntityAccount account;
	/**
	 * Set from the stored account in onCreateView and used only to build the code request URL.
	 */
	private String phone,uid;
	
	private void requestCode() {
    	// The timer starts before the request is queued, so the button is blocked at once. Every
    	// failure path calls cancel and then onFinish itself, because cancel alone does not run
    	// onFinish and the button would stay unclickable.
    	timer.start();
    	 RequestQueue queue = MyApplication.getRequestQueue(mActivity);
		 String url = HttpUrls.getVerifyTradeCodeUrl(phone, uid);
		 
	        StringRequest request= new StringRequest(Request.Method.GET,url, new Response.Listener<String>() {
	 
	            @Override
	            public void onResponse(String response) {
	                System.out.println("dddddd:reg");
	                // Only a parsed result with code 1 counts as success, and it leaves the
	                // countdown running.
	                if(response!=null) {
		        		BaseEntity result = ParseJson.json2Object(response.toString(), BaseEntity.class);
		        		if(result!=null) {
		        			// the code goes to the phone only; the reset request carries the typed one
		        			if(result.code!=1) {
		        				CommonUtil.showDialog(mActivity,result.msg);
		        				timer.cancel();
								timer.onFinish();
		        			}
		        		}
		        		else {
		        			CommonUtil.showDialog(mActivity,"解析出错");
		        			timer.cancel();
		        			timer.onFinish();
		        		}
		        	}
		        	else {
		        		CommonUtil.showDialog(mActivity,"响应出错");
		        		timer.cancel();
		        		timer.onFinish();
		        	}
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	 CommonUtil.showDialog(mActivity,error.toString());
	            	 timer.cancel();
	            	 timer.onFinish();
	            }
	        });
	        queue.add(request);
	        queue.start();
	}
	
	 @Override
	    public void onClick(View v) {
	        switch (v.getId()) {
				case R.id.bt_get_code:
					requestCode();
					break;
				case R.id.bt_next: {
					// Only emptiness is checked here. After trimming, a code of spaces is
					// rejected, while any other text moves on to step two.
					if("".equals(etCode.getText().toString().trim())){
						etCode.setError("请输入验证码");
						break;
					}
					view1.setVisibility(View.GONE);
					view2.setVisibility(View.VISIBLE);
				}
					break;
				case R.id.bt_commit:
					String idCard,confirmPwd,newpwd;
					newpwd = etNewpwd.getText().toString();
					confirmPwd = etConfirmpwd.getText().toString();
					idCard = etCardId.getText().toString().trim();
					
					// The identity number is trimmed and must be at least 15 characters, so 14
					// digits are rejected. The empty check is already covered by the length test.
					if("".equals(idCard) || idCard.length()<15) {
						etCardId.setError("请输入正确的身份证号");
						break;
					}
					// The passwords are not trimmed. The checks run in order, and the first
					// failure stops the commit with break: new is non-empty, confirm is non-empty,
					// both match, length is at least 6.
					if("".equals(newpwd)) {
						etNewpwd.setError("请输入新登录密码");
						break;
					}
					if("".equals(confirmPwd)) {
						etConfirmpwd.setError("请输入确认登录密码");
						break;
					}
					if(!newpwd.equals(confirmPwd)) {
						CommonUtil.showDialog(mActivity,"输入的新密码不一致");
						break;
					}
					if(newpwd.length()<6) {
						CommonUtil.showDialog(mActivity,"密码长度至少为6位");
						break;
					}
					// The button is disabled to block repeat submits until resetBtn runs in either
					// callback.
					btnCommit.setEnabled(false);
					btnCommit.setText("提交中...");
					@SuppressWarnings("static-access")
					RequestQueue queue = HttpUtil.getRequestQueue(mActivity);
					if(queue!=null) {
						final String payPwd = newpwd;
						// The URL uses the application uid, not the uid field filled from the
						// account.
						String url = HttpUrls.getGetPayPwdUrl(MyApplication.getUid(mActivity), idCard);
						 StringRequest request = new StringRequest(Request.Method.POST, url,
				                new Response.Listener<String>() {
	
				                    @Override
				                    public void onResponse(String response) {
				                    	// The button is restored before parsing, so it comes back
				                    	// whatever the outcome. On code 1 the screen goes back and
				                    	// the server message is still shown.
				                    	resetBtn();
				                        BaseEntity result = ParseJson.json2Object(response, BaseEntity.class);
				    					if(result==null) {
				    						CommonUtil.showDialog(mActivity,"解析出错");
				    					}
				    					else {
				    						if(result.code==1) {
				    							back();
				    						}
				    						CommonUtil.showDialog(mActivity,result.msg);
				    					}
				                    }
				                },
				                new Response.ErrorListener() {
				                    @Override
				                    public void onErrorResponse(VolleyError error) {
				                    	resetBtn();
				                    	CommonUtil.showDialog(mActivity,error.toString());
				                    }
				                }) {
							@Override
							protected Map<String, String> getParams() {
								Map<String, String> params = new HashMap<String, String>();
								params.put("pay_pass", payPwd);
								params.put("code", etCode.getText().toString().trim());
								return params;
							}
						};
						 queue.add(request);
						 queue.start();
					}
					break;
				default:
					break;
			}
	    }
	 
	    private void resetBtn() {
	    	 btnCommit.setEnabled(true);
			 btnCommit.setText("确定");
	    }
		
		
		/**
		 * Inner class, so it can reach getcheckcode. onTick blocks the button and shows the
		 * seconds left: for example, 42500 ms gives 42500 / 1000 = 42 under integer division.
		 * onFinish makes the button clickable again.
		 */
		class CountTimer extends CountDownTimer{

			public CountTimer(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onFinish() {
				getcheckcode.setClickable(true);// 按钮可用
				getcheckcode.setText("点击获取");
				
			}

			@Override
			public void onTick(long millisUntilFinished) {
				getcheckcode.setClickable(false);  //按钮不可用
				getcheckcode.setText("剩余" + millisUntilFinished / 1000 +"秒");

				
			}
			
			
		}

}
