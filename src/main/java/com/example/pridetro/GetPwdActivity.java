/*
 * Resets a forgotten login password in two steps on one screen: step one takes a phone number and
 * an SMS code, and step two takes the new password twice. Requesting a code starts a 60-second
 * countdown on the request link and sends a GET whose successful reply supplies the username. The
 * Next button only switches layouts once that username is held. Commit checks the two password
 * fields locally, then POSTs the username, new password and code as form parameters, and closes
 * the screen when the server answers code 1. Back navigation steps from the second layout to the
 * first before it finishes the activity.
 */
package com.example.pridetro;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pridetro.entity.BaseEntity;
import com.pridetro.entity.EntityGetPwd;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.ImageUtil;
import com.pridetro.util.ParseJson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 通过短信验证重置登录密码。
 */
public class GetPwdActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvGetCode;
	private EditText etPhone;
	private EditText etCode;
	private EditText etNewpwd;
	private EditText etConfirmpwd;
	private Button btnNext, btnCommit;
	private View view1, view2;
	/**
	 * Created once in onCreateView and reused. start() restarts it on each code request, and
	 * onFinish() is also called by hand to restore the link early.
	 */
	private CountTimer timer;
	/**
	 * Null until a code request succeeds. It gates the move to step two and is sent as user_name
	 * on commit; a later failed request leaves an earlier value in place.
	 */
	private String username;

	@Override
	protected void onCreateView() {
		super.onCreateView();
		setContent(R.layout.activity_get_pwd);
		view1 = findViewById(R.id.step_1_layout);
		view2 = findViewById(R.id.step_2_layout);
		etPhone = (EditText) findViewById(R.id.et_phone);
		tvGetCode = (TextView) findViewById(R.id.bt_get_code);
		tvGetCode.setOnClickListener(this);
		etCode = (EditText) findViewById(R.id.et_code);
		btnNext = (Button) findViewById(R.id.bt_next);
		btnNext.setOnClickListener(this);
		etNewpwd = (EditText) findViewById(R.id.et_new_pwd);
		etConfirmpwd = (EditText) findViewById(R.id.et_confirm_pwd);
		btnCommit = (Button) findViewById(R.id.bt_commit);
		btnCommit.setOnClickListener(this);
		// 60 000 ms in total with a tick every 1 000 ms, so the link counts down in whole seconds
		// before onFinish makes it clickable again.
		timer = new CountTimer(60 * 1000, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initTitle();
	}

	private void initTitle() {
		setTitle("短信验证");
		setLeftIsBack();
		// The title bar's left button and the system back key both go through handleBack, so both
		// step back from the password layout first.
		setOnLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				handleBack();
			}
		});
		setRightVisibility(View.INVISIBLE);
	}

	/**
	 * 恢复提交按钮的状态。
	 */
	private void resetBtnCommit() {
		btnCommit.setEnabled(true);
		btnCommit.setText("确定");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_get_code: // 点击获取验证码
			if (!CommonUtil.isMobileNO(etPhone.getText().toString())) {
				etPhone.setError("手机号码格式不正确");
				return;
			}
			// The countdown starts before the request is sent, so the link becomes unclickable at
			// once. Every failure path below cancels it and then calls onFinish directly, because
			// cancel alone does not run onFinish and would leave the link disabled.
			timer.start(); // 启动计时器

			RequestQueue queue = MyApplication.getRequestQueue(this);
			final String url = HttpUrls.getPwdVerifyCodeUrl(etPhone.getText().toString());
			StringRequest strRequest = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (response != null) {
								EntityGetPwd account = ParseJson.json2Object(response.toString(),
										EntityGetPwd.class);
								if (account != null) {
									// Only code 1 counts as success; any other code shows the
									// server's message and frees the link for another try.
									if (account.code == 1) {
										username = account.username;
									} else {
										CommonUtil.showDialog(GetPwdActivity.this, account.msg);
										timer.cancel();
										timer.onFinish(); // 重置按钮
									}
								} else {
									CommonUtil.showDialog(GetPwdActivity.this, "解析出错");
									timer.cancel();
									timer.onFinish(); // 重置按钮
								}
							} else {
								CommonUtil.showDialog(GetPwdActivity.this, "响应出错");
								timer.cancel();
								timer.onFinish(); // 重置按钮
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							timer.cancel();
							timer.onFinish(); // 重置按钮
							CommonUtil.showDialog(GetPwdActivity.this, error.toString());
						}
					});
			queue.add(strRequest);
			queue.start();
			break;
		case R.id.bt_next: // 点击下一步
			try {
				if ("".equals(etPhone.getText().toString())) {
					etPhone.setError("请输入手机号码");
				} else if ("".equals(etCode.getText().toString())) {
					etCode.setError("请输入验证码");
				} else if (username == null) { // 验证码随新密码提交，由服务器校验
					CommonUtil.showDialog(GetPwdActivity.this, "请先获取验证码");
				} else {
					showView2(); // 跳转到第二个界面
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.bt_commit: // 点击确定
			if ("".equals(etNewpwd.getText().toString())) {
				etNewpwd.setError("请输入新登录密码");
				return;
			}
			if ("".equals(etConfirmpwd.getText().toString())) {
				etConfirmpwd.setError("请再次输入新登录密码");
				return;
			}
			if (!etNewpwd.getText().toString().equals(
					etConfirmpwd.getText().toString())) {
				Toast.makeText(this, "密码不一致", Toast.LENGTH_LONG).show();
				return;
			}
			// Six characters is the minimum; a five-character entry stops here with a dialog and
			// nothing is sent.
			if (etNewpwd.getText().toString().length() < 6) {
				CommonUtil.showDialog(this, "密码长度最少为6位");
				return;
			}
			// Disabling the button before queueing keeps a second tap from sending a duplicate
			// request. Both listeners call resetBtnCommit, so the button is usable again whatever
			// the outcome.
			btnCommit.setEnabled(false); // 禁用按钮
			btnCommit.setText("提交中...");

			String URL = HttpUrls.getUserInfoURL();
			RequestQueue queue2 = MyApplication.getRequestQueue(this);
			queue2.add(new StringRequest(Request.Method.POST, URL,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							resetBtnCommit(); // 重置按钮
							hideProgressBar();
							BaseEntity entity = ParseJson.json2Object(response,
									BaseEntity.class);
							if (entity != null) {
								if (entity.code != 1) {
									CommonUtil
											.showDialog(GetPwdActivity.this, entity.msg);
								} else {
									Toast.makeText(getApplication(),
											entity.msg, Toast.LENGTH_LONG)
											.show();
									// Only a code 1 reply closes the screen; the toast uses the
									// application context so it can still show after finish().
									finish();
								}
							} else {
								HttpUtil.showErrorParseDialog(GetPwdActivity.this);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							resetBtnCommit(); // 重置按钮
							HttpUtil.showErrorResponseDialog(GetPwdActivity.this, error);
						}
					}) {
				// Volley calls this when it builds the POST body, so the fields are read at send
				// time and sent form-encoded.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> m = new HashMap<String, String>();
					m.put("type", "getpwd");
					m.put("user_name", username);
					m.put("user_pass", getGBKString(etNewpwd.getText().toString()));
					m.put("code", etCode.getText().toString().trim());
					return m;
				}

				// Trims the password and round-trips it through GBK, so characters GBK cannot
				// encode come back replaced. If GBK were unsupported, the untrimmed input would be
				// returned instead.
				private String getGBKString(String pwd) {
					try {
						pwd = new String(pwd.toString().trim().getBytes("GBK"), "GBK");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					return pwd;
				}
			});
			queue2.start();
			break;
		case R.id.image:
			ImageUtil.showGetPhotoDialog(this, null);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops ticks from updating the link after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	private void handleBack() {
		// When step one is visible there is nothing to step back to, so the activity closes.
		// Otherwise the user returns to step one, and the field contents are kept because only
		// visibility changes.
		if (view1.getVisibility() == View.VISIBLE) {
			finish();
		} else { // view2显示
			showView1(); // 回到view1中
		}
	}

	/** 显示第一个视图文本信息输入框 */
	private void showView1() {
		setTitle("短信验证");
		view1.setVisibility(View.VISIBLE);
		view2.setVisibility(View.GONE);
	}

	/** 显示第二个视图文本信息输入框 */
	private void showView2() {
		setTitle("找回登录密码");
		view1.setVisibility(View.GONE);
		view2.setVisibility(View.VISIBLE);
	}

	/**
	 * Drives the get-code link: each tick disables it and shows the whole seconds left, and
	 * finishing restores the original label and clickability.
	 */
	class CountTimer extends CountDownTimer {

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
			tvGetCode.setClickable(false);
			// Integer division drops the fraction, so for example 42 500 ms left shows 42.
			tvGetCode.setText("剩余" + millisUntilFinished / 1000 + "秒");
		}
	}
}
