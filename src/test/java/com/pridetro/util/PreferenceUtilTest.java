/*
 * Exercises PreferenceUtil through a Robolectric application context, checking defaults,
 * overwriting, removal and clearing.
 */
package com.pridetro.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login saves the account fields here, the screens read them back, and logout clears them. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

	@Test
	public void defaultWhenAbsentNullRemovesAndClearEmptiesAll() {
		Context context = RuntimeEnvironment.getApplication();
		// Nothing has been saved yet, so the caller's default comes back.
		assertEquals("编辑", PreferenceUtil.getString(context, "phone", "编辑"));

		PreferenceUtil.saveString(context, "phone", "13800000000");
		PreferenceUtil.saveString(context, "realname", "张三");
		assertEquals("13800000000", PreferenceUtil.getString(context, "phone", "编辑"));

		// Saving null or "" both leave the key reading as absent: the read falls back to the
		// default, not to an empty string.
		PreferenceUtil.saveString(context, "phone", null);
		assertEquals("编辑", PreferenceUtil.getString(context, "phone", "编辑"));
		PreferenceUtil.saveString(context, "phone", "");
		assertEquals("编辑", PreferenceUtil.getString(context, "phone", "编辑"));

		// clear empties every key, including realname, which was saved above and never
		// overwritten.
		PreferenceUtil.clear(context);
		assertEquals("", PreferenceUtil.getString(context, "realname", ""));
	}
}
