/*
 * Shows a gesture lock screen and unlocks the application when the drawn pattern passes the lock
 * view's check. On success it clears the shared locked flag and rebuilds the in-memory account
 * from individual preference entries if none is loaded. It then opens the main screen when the
 * isStart flag is set, and finishes. A failed pattern shows a hint and clears the drawing for
 * another try. The forgot link offers a dialog that sends the user to the login screen, and the
 * back key is ignored.
 */
package com.example.pridetro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.pridetro.entity.EntityAccount;
import com.pridetro.net.HttpUrls;
import com.pridetro.util.PreferenceUtil;
import com.pridetro.widget.lock.LocusPassWordView;

import org.json.JSONObject;

/** 手势密码解锁 */
public class LocusPwdUnlockActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView hint;
	private LocusPassWordView locusView;
	private TextView forgetPwd;
	private ImageView accountIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locus_unlock);
		accountIcon = (ImageView) findViewById(R.id.account_icon);
		hint = (TextView) findViewById(R.id.oper_hint);
		locusView = (LocusPassWordView) findViewById(R.id.locus_view);
		forgetPwd = (TextView) findViewById(R.id.bt_forget);
		forgetPwd.setOnClickListener(this);
		initLocusView();
	}

	private void initLocusView() {
		locusView
				.setOnOperationListener(new LocusPassWordView.OnOperationListener() {
					@Override
					public void onStart() {
						hint.setTextColor(getResources().getColor(R.color.gray));
						hint.setText(R.string.locus_set_hint_doing);
					}

					@Override
					public void onComplete(String password) {
						// The lock view checks the pattern against its own stored gesture. Nothing
						// in this screen counts failed attempts.
						if (locusView.verifyPassword(password)) {
							MyApplication.locked = false;

							if (MyApplication.getAccount(LocusPwdUnlockActivity.this) == null) { // 内存中没有用户数据时，从sharedPreferences的零散变量中读取
								// Each field falls back to an empty string when its preference key
								// is missing, so the rebuilt account may hold blanks.
								EntityAccount account = new EntityAccount();
								account.uid = PreferenceUtil.getString(LocusPwdUnlockActivity.this, "account_uid", "");
								account.avatar = PreferenceUtil.getString(LocusPwdUnlockActivity.this, "avatar", "");
								account.balance = PreferenceUtil.getString(LocusPwdUnlockActivity.this, "balance", "");
								account.cardId = PreferenceUtil.getString(LocusPwdUnlockActivity.this, "card_id", "");
								account.phone = PreferenceUtil.getString(LocusPwdUnlockActivity.this, "phone", "");
								account.phoneStatus = PreferenceUtil.getString(LocusPwdUnlockActivity.this, "phone_status", "");
								account.realName = PreferenceUtil.getString(LocusPwdUnlockActivity.this, "realname", "");
								account.realNameStatus = PreferenceUtil.getString(LocusPwdUnlockActivity.this, "realname_status", "");
								account.credit_limit = PreferenceUtil.getString(LocusPwdUnlockActivity.this, "credit_limit", ""); // 用户额度
								MyApplication.setAccount(LocusPwdUnlockActivity.this, account);
							}

							// isStart is cleared before the launch, so MainActivity is started at
							// most once through this path; when the flag is unset, the screen only
							// finishes.
							if (MyApplication.isStart) {
								MyApplication.isStart = false;
								startActivity(new Intent(
										LocusPwdUnlockActivity.this,
										MainActivity.class));
							}
							finish();
						} else {
							hint.setTextColor(getResources().getColor(
									R.color.orange));
							// Clearing the pattern lets the user draw again at once. The hint
							// stays orange until onStart sets it back to gray.
							hint.setText(R.string.locus_set_hint_failed);
							locusView.clearPassword();
						}
					}

					@Override
					public void onError() {
						hint.setTextColor(getResources().getColor(
								R.color.orange));
						hint.setText(R.string.locus_set_hint_err);
					}
				});
	}

	@Override
	public void onBackPressed() {
		// 去掉返回键
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_forget: // 不记得当前手势密码，提示需要重新登录
			// Only the positive button leaves the screen. The null negative listener just
			// dismisses the dialog, leaving the lock screen in place.
			new AlertDialog.Builder(this)
					.setMessage("忘记手势密码，需重新登录。")
					.setPositiveButton("重新登录",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// 转到登录界面重新登录
									startActivity(new Intent(
											LocusPwdUnlockActivity.this, LoginActivity.class));
									// Finishing removes the lock screen from the back stack, so
									// backing out of the login screen does not return here.
									finish();
								}
							}).setNegativeButton("取消", null).show();
			break;
		}
	}

	// 使用账号和密码登录
	private void login(String username, final String password) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setMessage("登录中...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		RequestQueue queue = MyApplication.getRequestQueue(this);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				HttpUrls.getLoginUrl(this, username), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						locusView.clearPassword();
						if (response == null)
							return;
						EntityAccount account = new Gson().fromJson(response.toString(), EntityAccount.class);
						if (account != null) {
							switch (account.code) {
							case 1:
								MyApplication.setAccount(LocusPwdUnlockActivity.this, account);
								// 跳转到主界面
								if (MyApplication.isStart) {
									MyApplication.isStart = false;
									startActivity(new Intent(LocusPwdUnlockActivity.this, MainActivity.class));
								}
								finish();
								break;
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						locusView.clearPassword();
					}
				}) {
					// 密码放在表单正文里，不进地址
					@Override
					public String getBodyContentType() {
						return "application/x-www-form-urlencoded; charset=UTF-8";
					}

					@Override
					public byte[] getBody() {
						return ("user_pass=" + Uri.encode(password)).getBytes();
					}
				};
		queue.add(jsonObjectRequest);
		queue.start();
	}
}
