package com.example.pridetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pridetro.widget.lock.LocusPassWordView;

/** 启动页：没有手势密码时直接进入主界面，否则先手势解锁（解锁后由LocusPwdUnlockActivity进入主界面） */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		if (LocusPassWordView.isPasswordEmpty(this)) {
			MyApplication.isStart = false;
			startActivity(new Intent(this, MainActivity.class));
		} else {
			MyApplication.isStart = true;
			startActivity(new Intent(this, LocusPwdUnlockActivity.class));
		}
		finish();
	}
}
