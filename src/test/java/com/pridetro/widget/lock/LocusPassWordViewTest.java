/*
 * Checks the stored gesture password from start to end: empty at first, set by resetPassWord,
 * verified only for the exact sequence, and removed by resetting it to an empty string.
 */
package com.pridetro.widget.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pridetro.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gesture lock rests on this rule: a saved gesture verifies, others don't, "" erases it. */
@RunWith(RobolectricTestRunner.class)
public class LocusPassWordViewTest {

	@Test
	public void saveVerifyEraseAndSurviveLogout() {
		Context context = RuntimeEnvironment.getApplication();
		LocusPassWordView view = new LocusPassWordView(context);
		assertTrue(LocusPassWordView.isPasswordEmpty(context));
		// With no gesture saved, even an empty attempt must fail.
		assertFalse(view.verifyPassword(""));
		// The view reports four as its minimum gesture length.
		assertEquals(4, view.getPasswordMinLength());

		view.resetPassWord("0125");
		assertFalse(LocusPassWordView.isPasswordEmpty(context));
		assertTrue(view.verifyPassword("0125"));
		assertFalse(view.verifyPassword("0124"));

		// 退出登录清除应用偏好，手势密码仍在
		PreferenceUtil.clear(context);
		// A new instance reads the saved gesture back, so it is stored outside what
		// PreferenceUtil.clear empties.
		assertTrue(new LocusPassWordView(context).verifyPassword("0125"));

		view.resetPassWord("");
		assertTrue(LocusPassWordView.isPasswordEmpty(context));
		assertFalse(view.verifyPassword("0125"));
	}
}
