/*
 * Records a new gesture password by asking for it twice. The first completed pattern is held in
 * tmpPassword, the second is compared with it, and a match enables the commit button. isVerify
 * tracks which pass the next pattern belongs to, and the reset button clears that flag so entry
 * starts over. Commit saves the held pattern into the lock view, clears the application's locked
 * flag and closes the screen; the back key does nothing here.
 */
package com.example.pridetro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pridetro.widget.lock.LocusPassWordView;

/** 设置手势密码 */
public class LocusPwdSetActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView hint;
	private LocusPassWordView locusView;
	private boolean isVerify = false; // 是否密码验证中
	private String tmpPassword = ""; // 临时保存输入的密码
	private View layoutBtn;
	private Button resetBtn, commitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locus_set);
		hint = (TextView) findViewById(R.id.oper_hint);
		locusView = (LocusPassWordView) findViewById(R.id.locus_view);
		layoutBtn = findViewById(R.id.layout_btn);
		resetBtn = (Button) findViewById(R.id.bt_reset);
		commitBtn = (Button) findViewById(R.id.bt_ok);
		resetBtn.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		initLocusView();
	}

	@Override
	public void onBackPressed() {
		// 去掉返回键
	}

	private void initLocusView() {
		locusView
				.setOnOperationListener(new LocusPassWordView.OnOperationListener() {
					@Override
					public void onStart() {
						hint.setText(R.string.locus_set_hint_doing);
					}

					@Override
					public void onComplete(String password) {
						// The button row appears after the first pattern, so the user can reset at
						// any point.
						layoutBtn.setVisibility(View.VISIBLE); // 显示按钮
						if (!isVerify) {
							tmpPassword = password;
							hint.setTextColor(getResources().getColor(
									R.color.gray));
							hint.setText(R.string.locus_set_hint_again);
							locusView.clearPassword();
							isVerify = true;
						} else {
							if (tmpPassword.equals(password)) { // 两次都相同
								hint.setTextColor(getResources().getColor(
										R.color.gray));
								hint.setText(R.string.locus_set_hint_ok);
								tmpPassword = password;
								commitBtn.setEnabled(true);
							} else { // 两次不一致
								hint.setTextColor(getResources().getColor(
										R.color.orange));
								hint.setText(R.string.locus_set_hint_retry);
								// A mismatch keeps isVerify true, so the next pattern is again
								// compared with the first one rather than replacing it.
								locusView.clearPassword();
							}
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_reset:
			// Reset returns to the first pass. tmpPassword keeps its old value, but the disabled
			// commit button prevents saving it until a new pair matches.
			commitBtn.setEnabled(false);
			isVerify = false;
			locusView.resetPassWord("");
			locusView.clearPassword();
			hint.setTextColor(getResources().getColor(R.color.gray));
			hint.setText(R.string.locus_set_hint_init);
			break;
		case R.id.bt_ok:
			// A pattern shorter than the lock view's minimum is rejected here, and commit is
			// disabled again.
			if (tmpPassword == null
					|| tmpPassword.length() < locusView.getPasswordMinLength()) {
				Toast.makeText(this, "密码失效，请重新设置", Toast.LENGTH_LONG).show();
				commitBtn.setEnabled(false);
			} else {
				locusView.resetPassWord(tmpPassword);
				MyApplication.locked = false;
				finish();
			}
			break;
		}
	}
}
