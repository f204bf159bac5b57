/*
 * Wraps one private preferences file that holds string values. Saving an empty value deletes its
 * key, and clear wipes the whole file.
 */
package com.pridetro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的偏好设置，所有键值都保存在同一个SharedPreferences文件中
 */
public class PreferenceUtil {

	private static final String PREFERENCE_NAME = "pridetro";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 读取字符串，没有保存过时返回默认值
	 */
	public static String getString(Context context, String key, String def) {
		String value = getPreferences(context).getString(key, def);
		// A stored null or a null default comes back as an empty string, so callers that pass null
		// as the default never receive null.
		return value == null ? "" : value;
	}

	/**
	 * 保存字符串；值为null或空时删除该键，之后读到的是默认值
	 */
	public static void saveString(Context context, String key, String value) {
		if (value == null || value.length() == 0) {
			// commit writes synchronously on the calling thread, and its success flag is ignored.
			getPreferences(context).edit().remove(key).commit();
		} else {
			getPreferences(context).edit().putString(key, value).commit();
		}
	}

	/**
	 * 清除全部保存的值（退出登录）
	 */
	public static void clear(Context context) {
		getPreferences(context).edit().clear().commit();
	}
}
