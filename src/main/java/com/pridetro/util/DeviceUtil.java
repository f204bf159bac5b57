/*
 * Reads facts about the device: the Wi-Fi MAC address, the Android ID and the screen size in
 * pixels. The two string getters return an empty string instead of null.
 */
package com.pridetro.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

public class DeviceUtil {

	/**
	 * 获取WIFI的MAC地址，取不到时为空字符串
	 */
	public static String getMac(Context context) {
		// Any failure, such as a missing Wi-Fi service or a refused permission, is caught and
		// gives an empty string, the same result as a null address.
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 获取设备标识
	 */
	public static String getDeviceId(Activity activity) {
		String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static int getScreenW(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	public static int getScreenH(Activity activity) {
		return getMetrics(activity).heightPixels;
	}

	/**
	 * A new DisplayMetrics is filled on each call, so asking for the width and then the height
	 * queries the display twice.
	 */
	private static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
