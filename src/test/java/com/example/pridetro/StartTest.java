package com.example.pridetro;

import static com.example.pridetro.AppDriver.backend;
import static com.example.pridetro.AppDriver.context;
import static com.example.pridetro.AppDriver.start;
import static com.example.pridetro.AppDriver.text;
import static com.example.pridetro.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pridetro.widget.lock.LocusPassWordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The job "the app starts", from the launcher activity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void withoutGestureTheHomeTabShowsTheBackendsFigures() {
		Activity main = start();
		assertTrue(main instanceof MainActivity);
		assertEquals(0, ((MainActivity) main).tabHost.getCurrentTab());
		// Read from the backend, as the home tab shows the number of users it holds.
		String users = backend().state.users.size() + "人";


		waitUntil("the home figures", () -> text(main, R.id.tv_total_register_people).equals(users));
		assertTrue(text(main, R.id.tv_success_borrow).matches("\\d+人"));
		assertTrue(text(main, R.id.tv_total_money).matches("[\\d.]+元"));
	}

	@Test
	public void withASavedGestureTheUnlockScreenComesFirst() {
		// Saving a gesture before start sends the launcher to the unlock screen.
		new LocusPassWordView(context()).resetPassWord("0125");
		assertTrue(start() instanceof LocusPwdUnlockActivity);
	}
}
