/*
 * Collects an account name and password, posts them with device details to the login endpoint
 * through the shared Volley queue, and on a successful reply stores the account in the application
 * and in preferences before opening LocusPwdSetActivity. onCreateView binds the views and routes
 * all three clickable views to onClick. onResume rebuilds the title bar and refills the account
 * field with the username that the success path saves. The login button stays disabled while a
 * request is in flight, and enableLoginBtn turns it back on from both the success and the error
 * callback.
 */
package com.example.pridetro;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pridetro.entity.EntityAccount;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.DeviceUtil;
import com.pridetro.util.ImageUtil;
import com.pridetro.util.PackageUtil;
import com.pridetro.util.ParseJson;
import com.pridetro.util.PreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText name, pwd;
	private Button btnLogin;

	@Override
	protected void onResume() {
		super.onResume();
		
		initTitle();

		// Runs on every resume, not only on creation, so the field always shows the username from
		// the most recent successful login, or is empty if none was saved.
		name.setText(PreferenceUtil.getString(LoginActivity.this, "username",""));
	}

	@Override
	protected void onCreateView() {
		super.onCreateView();
		
		setContent(R.layout.activity_login);
		
		name = (EditText) findViewById(R.id.et_phone);
		pwd = (EditText) findViewById(R.id.et_pwd);
		btnLogin = (Button) findViewById(R.id.bt_login);
		btnLogin.setOnClickListener(this);
		findViewById(R.id.tv_find_pwd).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
	}

	private void initTitle() {
		setTitle("登录");
		setLeftIsBack();
		setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setRightVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			// When HttpUtil.isConnect returns false the click does nothing and falls through to
			// the break.
			if(HttpUtil.isConnect(this)){
					// Declared final because the response listener and getParams read it later,
					// after onClick has returned.
					final String name=this.name.getText().toString();
					String pwd=this.pwd.getText().toString();
					// Whitespace-only input counts as empty; setError marks the field and break
					// leaves without sending anything.
					if("".equals(name.trim())){
						this.name.setError("请输入账号");
						
						break;
					}
					 if(""
						.equals(pwd.trim())){
						this.pwd.setError("请输入密码");
						
						break;
					}
					
					// Disabling the button stops a second tap from queueing a duplicate request
					// until one of the callbacks runs enableLoginBtn.
					btnLogin.setText("正在登录...");
					btnLogin.setEnabled(false);
					RequestQueue mQueue = MyApplication.getRequestQueue(this);
					String url = HttpUrls.getLoginUrl();
					StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									enableLoginBtn();
									if(response!=null){
										EntityAccount ea=ParseJson.json2Object(response, EntityAccount.class);
										if(ea==null){
											CommonUtil.showDialog(LoginActivity.this, "登录失败");
										}else{
											// Only code 1 is success; any other code shows the
											// server's msg text in a dialog.
											if(ea.code==1)
											{
												// Saves the raw text as typed, untrimmed, although
												// the request sent a trimmed user_name.
												PreferenceUtil.saveString(LoginActivity.this, "username", name);
												
												MyApplication.setAccount(LoginActivity.this, ea);
												// ea.avatar is used as a path and appended to a
												// fixed host prefix before ImageUtil downloads it.
												ImageUtil.downloadImage(((MyApplication) getApplication()).app, "http://www.loanapp.example"+ea.avatar, null);
												PreferenceUtil.saveString(LoginActivity.this, "account_uid", ea.uid);
												PreferenceUtil.saveString(LoginActivity.this, "credit_limit", ea.credit_limit);
												PreferenceUtil.saveString(LoginActivity.this, "realname", ea.realName);
												PreferenceUtil.saveString(LoginActivity.this, "realname_status", ea.realNameStatus);
												PreferenceUtil.saveString(LoginActivity.this, "avatar", ea.avatar);
												PreferenceUtil.saveString(LoginActivity.this, "balance", ea.balance);
												PreferenceUtil.saveString(LoginActivity.this, "card_id", ea.cardId);
												PreferenceUtil.saveString(LoginActivity.this, "phone", ea.phone);
												PreferenceUtil.saveString(LoginActivity.this, "phone_status", ea.phoneStatus);
												
												// Finishing before starting the next screen keeps
												// the login screen out of the back stack.
												finish();
												startActivity(new Intent(LoginActivity.this,LocusPwdSetActivity.class));
											}else {
												CommonUtil.showDialog(LoginActivity.this, ea.msg);
											}
											
										}
									}else{
										Toast.makeText(LoginActivity.this, "返回结果为null", Toast.LENGTH_LONG).show();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									enableLoginBtn();
									Toast.makeText(LoginActivity.this, error.toString(),Toast.LENGTH_SHORT).show();
								}
							}) {

								@Override
								protected Map<String, String> getParams() throws AuthFailureError {
									Map<String, String> params = new HashMap<String, String>();
									// Volley calls getParams when it encodes the POST body; the
									// password is sent as typed, untrimmed.
									params.put("sort", "android");
									params.put("android_mac", DeviceUtil.getMac(LoginActivity.this));
									params.put("user_name", getGBKString(name));
									params.put("user_pass", pwd);
									params.put("type", "login");
									params.put("version", PackageUtil.getVersionName(LoginActivity.this));
									return params;
								}
								private String getGBKString(String param){
									String result=param;
									try {
										// Encoding to GBK and decoding back returns the trimmed
										// input for characters GBK can represent; any character it
										// cannot encode comes back as '?'.
										result=new String(param.toString().trim().getBytes("GBK"),"GBK");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									return result;
								}
							};
					mQueue.add(request);
					mQueue.start();
				
			}
			break;
		case R.id.tv_find_pwd:
			startActivity(new Intent(this, GetPwdActivity.class));
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		}
	}
	/**
	 * Restores the label and enabled state set at the start of a login attempt.
	 */
	private void enableLoginBtn(){
		btnLogin.setText("登录");
		btnLogin.setEnabled(true);
	}

}
