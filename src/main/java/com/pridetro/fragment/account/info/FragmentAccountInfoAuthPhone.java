/*
 * Verifies a phone number: shows the account's current phone and sends a code request, then a code
 * submission, for the number typed in. Asking for a code starts a 60-second CountTimer that locks
 * the get-code text and shows the seconds left; any response or error cancels it and unlocks the
 * text through resetTVGetCode. A submission sends the uid, the phone number and the code; a result
 * with code 1 replaces the stored account and closes the screen. The tab host is hidden on resume
 * and shown again in back.
 */
package com.pridetro.fragment.account.info;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.pridetro.MainActivity;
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

public class FragmentAccountInfoAuthPhone extends BaseSubFragment implements
		OnClickListener {

	private View view;
	/**
	 * Created once in onCreateView; cancelled in onDestroy, resetTVGetCode and commit.
	 */
	private CountTimer timer;
	private Button btnCommit;
	private TextView tvPhone, tvGetCode;
	private EditText etPhone, etCode;

	@Override
	public void onResume() {
		super.onResume();
		FragmentAccount.getInstance().isRoot = false;
		((MainActivity)getActivity()).hideTabhost();
	}

	@Override
	public void onDestroy() {
		// Stops pending ticks so onTick does not update views after the fragment is destroyed.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void back() {
		((MainActivity) getActivity()).showTabhost();
		super.back();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("dzb account home onCreateView");
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_account_info_phone,
					container, false);
			tvPhone = (TextView) view.findViewById(R.id.tv_phone);
			etPhone = (EditText) view.findViewById(R.id.et_phone);
			etCode = (EditText) view.findViewById(R.id.et_code);
			tvGetCode = (TextView) view.findViewById(R.id.bt_get_code);
			btnCommit = (Button) view.findViewById(R.id.bt_commit);
			btnCommit.setOnClickListener(this);
			tvGetCode.setOnClickListener(this);

			EntityAccount account = MyApplication.getAccount(mActivity);
			if (account != null) {
				tvPhone.setText(account.phone);
			}
			// 60 seconds with 1-second ticks, so the label counts down from 59 to 0 before
			// onFinish runs.
			timer = new CountTimer(60 * 1000, 1000);
		} else {
			removeFromParent(view);
		}
		return view;
	}

	@Override
	public void initTitle() {
		if (mActivity == null) {
			System.out.println("Fragment activity is null");
		} else {
			mActivity.setTitle("手机认证");
			mActivity.setLeftIcon(R.drawable.icon_back);
			mActivity.setOnLeftClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
				}
			});
			mActivity.setRightVisibility(View.INVISIBLE);
		}
	}

	/**
	 * CountDownTimer.cancel does not call onFinish, so the text and clickability are restored here
	 * by hand.
	 */
	private void resetTVGetCode() {
		timer.cancel();
		tvGetCode.setClickable(true);
		tvGetCode.setText("获取验证码");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_get_code:
			// This check does not trim the input, unlike the submit check below.
			if ("".equals(etPhone.getText().toString())) {
				etPhone.setError("请输入手机号码");
				return;
			}
			// Started before the request is queued, so the text is locked while the request is
			// pending.
			timer.start();
			RequestQueue mQueue = MyApplication.getRequestQueue(mActivity);
			mQueue.add(new StringRequest(Method.GET, HttpUrls
					.getCertifyVerifyCodeUrl(MyApplication.getUid(mActivity),
							etPhone.getText().toString()),
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							// Any response ends the countdown at once, so another code can be
							// requested immediately.
							resetTVGetCode();
							if (response != null) {
								BaseEntity result = ParseJson.json2Object(
										response.toString(), BaseEntity.class);
								if (result != null) {
									System.out.println(response);
									CommonUtil.showDialog(mActivity,
											result.msg);
								} else {
									CommonUtil.showDialog(mActivity, "解析出错");
								}
							} else {
								CommonUtil.showDialog(mActivity, "响应出错");
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							resetTVGetCode();
							CommonUtil.showDialog(mActivity, error.toString());
						}
					}));
			mQueue.start();
			break;
		case R.id.bt_commit:
			String phone = etPhone.getText().toString().trim();
			String code = etCode.getText().toString().trim();
			if ("".equals(phone)) {
				etPhone.setError("请输入手机号码");
				return;
			}
			if ("".equals(code)) {
				etCode.setError("请输入验证码");
				return;
			}
			commit(code); // 验证码随手机号提交，由服务器校验
			break;
		default:
			break;
		}
	}

	private void commit(String code) {
		// The button stays disabled with the submitting label until one of the listeners below
		// restores it.
		timer.cancel();
		btnCommit.setEnabled(false);
		btnCommit.setText("提交中...");
		// If this returns null, nothing is sent and the button stays disabled.
		RequestQueue mQueue = HttpUtil.getRequestQueue(mActivity);
		if (mQueue != null) {
			String url = HttpUrls.getCertifyPhoneUrl(
					MyApplication.getUid(mActivity), etPhone.getText()
							.toString(), code);
			StringRequest request = new StringRequest(Method.GET, url,
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							resetTVGetCode();
							mActivity.hideProgressBar();
							EntityAccount account = ParseJson.json2Object(
									response, EntityAccount.class);
							if (account == null) {
								HttpUtil.showErrorParseDialog(mActivity);
							} else {
								// code 1 means success: the returned account replaces the stored
								// one before the message is shown and the screen closes.
								if (account.code == 1) {
									MyApplication.setAccount(mActivity, account);
									CommonUtil
											.showDialog(mActivity, account.msg);
									back();
								} else {
									CommonUtil
											.showDialog(mActivity, account.msg);
								}
							}
							// Restored after every parsed outcome, including a parse failure.
							btnCommit.setEnabled(true);
							btnCommit.setText("确定");
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							resetTVGetCode();
							HttpUtil.showErrorResponseDialog(mActivity, error);
							btnCommit.setEnabled(true);
							btnCommit.setText("确定");
						}
					});
			mQueue.add(request);
			mQueue.start();
		}
	}

	/**
	 * Inner class, so both callbacks update the enclosing fragment's get-code text.
	 */
	class CountTimer extends CountDownTimer {

		public CountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tvGetCode.setClickable(true);
			tvGetCode.setText("重新获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tvGetCode.setClickable(false);
			// Integer division truncates, so 59999 ms shows as 59.
			tvGetCode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}

	}

}
