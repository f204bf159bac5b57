/*
 * Application-wide holder for the logged-in account, image helpers and Volley request queues,
 * reached through static helpers that cast activity.getApplication() to this class. The account
 * field is the login state: LoginActivity stores it through setAccount, and hasLoginWithNull
 * treats the user as logged in only when the account is non-null with a non-empty uid. hasLogin
 * and hasLoginWithDialog build on that check and, on failure, open LoginActivity or show a login
 * dialog. Every helper assumes the application class is MyApplication; otherwise the cast throws
 * ClassCastException.
 */
package com.example.pridetro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.pridetro.entity.EntityAccount;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.img.ImageDowner;
import com.pridetro.util.img.ImageFileCache;
import com.pridetro.util.img.ImageMemoryCache;

import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application {
	public static boolean locked=false;//是否需要锁定
	public static boolean isStart = true;
	
	public MyApplication app;
	private EntityAccount account;
	public ImageDowner imageDowner = null;
	public ImageMemoryCache memoryCache = null;
	public ImageFileCache fileCache = null;
	/**
	 * HashMap accepts a null key, so the queue for the default stack is stored under null.
	 */
	private Map<HttpStack, RequestQueue> requestQueues = new HashMap<HttpStack, RequestQueue>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Exposes the instance so callers such as LoginActivity can pass it to ImageUtil.
		app = this;
		initDataStruct();
	}

	private void initDataStruct() {
		// Created once at startup, so the image helpers exist before any activity uses them.
		imageDowner = new ImageDowner(this);
		memoryCache = new ImageMemoryCache(getApplicationContext());
		fileCache = new ImageFileCache();
	}

	/**
	 * 校验是否登录
	 * @param activity
	 * @return
	 */
	public static boolean hasLogin(Activity activity) {
		// On false the caller gets the login screen started for it and must not go on with the
		// action.
		boolean hasLogin =hasLoginWithNull(activity);
		if (hasLogin) {
			hasLogin=true;
		} else {
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
		}
		return hasLogin;
	}
	/**
	 * 校验是否登录，如果没有登录，弹出方框
	 * @param activity
	 * @return
	 */
	public static boolean hasLoginWithDialog(Activity activity) {
		boolean hasLogin =hasLoginWithNull(activity);
		if (hasLogin) {
			hasLogin=true;
		} else {
			CommonUtil.showLoginDialog(activity, "未登录或登录超时，请重新登录");
		}
		return hasLogin;
	}
	/**
	 * 校验是否登录
	 * @param activity
	 * @return
	 */
	public static boolean hasLoginWithNull(Activity activity) {
		boolean hasLogin = false;
		// Example: uid "" gives false, while uid "42" gives true.
		EntityAccount account = ((MyApplication) activity.getApplication()).account;
		if (account != null) {
			String uid = account.uid;
			if (uid != null && uid.length() > 0) {
				hasLogin = true;
			}
		}
		return hasLogin;
	}
	/**
	 * 获取账户
	 * @param activity
	 * @return
	 */
	public static EntityAccount getAccount(Activity activity) {
		EntityAccount account = ((MyApplication) activity.getApplication()).account;
		return account;
	}
	/**
	 * 设置账户
	 * @param activity
	 * @param account
	 */
	public static void setAccount(Activity activity, EntityAccount account) {
		/*
		 * 如果account为空则清除头像缓存
		 */
		if (account == null) {
			((MyApplication) activity.getApplication()).fileCache.removeAvata();
		}
		((MyApplication) activity.getApplication()).account = account;
	}
	/**
	 * 获取应用的请求队列（默认HttpStack）
	 * @param activity
	 * @return
	 */
	public static RequestQueue getRequestQueue(Activity activity) {
		return getRequestQueue(activity, null);
	}
	/**
	 * 获取应用的请求队列：每个HttpStack（null为默认）只建一个队列，随应用存在。
	 * 调用方再调start()时，队列先停掉原有的分发线程再开新的，线程不会累积。
	 * @param activity
	 * @param stack
	 * @return
	 */
	public static RequestQueue getRequestQueue(Activity activity, HttpStack stack) {
		MyApplication app = (MyApplication) activity.getApplication();
		// The first call for a given stack creates and stores the queue; later calls return that
		// same instance.
		RequestQueue queue = app.requestQueues.get(stack);
		if (queue == null) {
			queue = Volley.newRequestQueue(app, stack);
			app.requestQueues.put(stack, queue);
		}
		return queue;
	}
	/**
	 * 获取uid
	 * @param activity
	 * @return
	 */
	public static String getUid(Activity activity) {
		// Never returns null: a missing account or a null uid both give "".
		String uid="";
		try {
			EntityAccount account = ((MyApplication) activity.getApplication()).account;
			if (account != null) {
				uid = account.uid;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (uid == null) {
			uid = "";
		}
		return uid;
	}
	/**
	 * 是否已验证姓名,身份证
	 * @param activity
	 * @return
	 */
	public static boolean isAuthRealed(Activity activity) {
		boolean isAuthRealed = false;
		EntityAccount account = ((MyApplication) activity.getApplication()).account;
		if (account != null) {
			String realNameStatus = account.realNameStatus;
			// Only the exact string "1" counts as verified; null or any other value gives false.
			if ("1".equals(realNameStatus)) {
				isAuthRealed = true;
			}
		}
		return isAuthRealed;
	}
}
