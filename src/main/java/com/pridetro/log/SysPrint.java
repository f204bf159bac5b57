/*
 * Writes info and error messages under one log tag, and only in debug builds; release builds print
 * nothing.
 */
package com.pridetro.log;

import android.util.Log;

import com.example.pridetro.BuildConfig;

/**
 * 调试日志
 */
public class SysPrint {

	private static final String TAG = "pridetro";

	public static void out(String msg) {
		if (BuildConfig.DEBUG)
			Log.i(TAG, msg);
	}

	public static void err(String msg) {
		if (BuildConfig.DEBUG)
			Log.e(TAG, msg);
	}
}
