/*
 * Robolectric tests that drive the account screens through the AppDriver helpers. They check the
 * results both on screen and in the backend's LenderState, which they read directly. They cover
 * registration with an avatar, refused codes and passwords, login and its refusals, finding the
 * login password, unlocking with the gesture or logging in again, and logging out. Every test
 * makes its own phone number or user, and many steps wait with waitUntil for a toast, dialog or
 * screen before checking.
 */
package com.example.pridetro;

import static com.example.pridetro.AppDriver.backend;
import static com.example.pridetro.AppDriver.dialogMessage;
import static com.example.pridetro.AppDriver.drawGesture;
import static com.example.pridetro.AppDriver.login;
import static com.example.pridetro.AppDriver.newPhone;
import static com.example.pridetro.AppDriver.newUser;
import static com.example.pridetro.AppDriver.passSeconds;
import static com.example.pridetro.AppDriver.settle;
import static com.example.pridetro.AppDriver.start;
import static com.example.pridetro.AppDriver.tap;
import static com.example.pridetro.AppDriver.tapDialog;
import static com.example.pridetro.AppDriver.text;
import static com.example.pridetro.AppDriver.toast;
import static com.example.pridetro.AppDriver.top;
import static com.example.pridetro.AppDriver.type;
import static com.example.pridetro.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import lenderstub.LenderState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Register, log in with the gesture set, find the login password, gesture unlock, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** From the home tab: 登录, then the login screen's link with that text. */
	private static Activity fromLogin(int link) {
		start();
		tap(top(), R.id.layout_left);
		tap(settle(), link);
		return settle();
	}

	/** Asks for an SMS code, types the one the stand-in sent (or a wrong one) and goes on to the second step. */
	private static void typeCodeAndGoOn(Activity activity, String phone, boolean right) {
		// The code is read from the backend's smsCodes map once the request has reached it. A
		// wrong code is the right one plus one, so 482911 becomes 482912.
		type(activity, R.id.et_phone, phone);
		tap(activity, R.id.bt_get_code);
		waitUntil("the SMS code", () -> backend().state.smsCodes.containsKey(phone));
		int code = Integer.parseInt(backend().state.smsCodes.get(phone));
		type(activity, R.id.et_code, String.valueOf(right ? code : code + 1));
		// Next is tapped on each poll until step two shows. A wrong code also reaches step two
		// here, because the refusal only comes on commit, as
		// registerRefusesAWrongCodeAndPasswordsThatDiffer checks.
		waitUntil("the next step", () -> {
			tap(activity, R.id.bt_next);
			return activity.findViewById(R.id.step_2_layout).isShown();
		});
	}

	@Test
	public void registerWithAnAvatarAndAReferrer() throws Exception {
		Activity register = fromLogin(R.id.tv_register);
		tap(register, R.id.image);
		AppDriver.takePhoto(register);

		String phone = newPhone();
		typeCodeAndGoOn(register, phone, true);
		type(register, R.id.et_pwd, "abc123");
		type(register, R.id.et_confirm_pwd, "abc123");
		type(register, R.id.et_person, "13900000001");
		tap(register, R.id.bt_commit);
		waitUntil("the login screen", () -> settle() instanceof LoginActivity);
		assertTrue(toast().startsWith("注册成功"));
		assertEquals(phone, text(top(), R.id.et_phone));
		LenderState.User user = backend().state.userByPhone(phone);
		assertEquals("abc123", user.password);
		assertEquals(200, user.balance, 0.001);
		assertNotNull(backend().files.get(user.avatar));
		// 注册后验证码倒计时随界面结束
		String countdown = text(register, R.id.bt_get_code);
		// Two seconds later the button text must be unchanged, which holds only if the countdown
		// stopped when the screen closed.
		passSeconds(2);
		assertEquals(countdown, text(register, R.id.bt_get_code));
	}

	@Test
	public void registerWithAnAvatarFromTheGallery() {
		Activity register = fromLogin(R.id.tv_register);
		tap(register, R.id.image);
		// A gallery result without a file is refused with a toast, so the avatar has to be tapped
		// again before picking the real file.
		AppDriver.pickPhoto(register, null);
		assertEquals("该图片已不存在", toast());
		tap(register, R.id.image);
		// 相册图片的文件名没有扩展名
		AppDriver.pickPhoto(register, new File(Environment.getExternalStorageDirectory(), "DCIM/IMG_0001"));

		String phone = newPhone();
		typeCodeAndGoOn(register, phone, true);
		type(register, R.id.et_pwd, "abc123");
		type(register, R.id.et_confirm_pwd, "abc123");
		tap(register, R.id.bt_commit);
		waitUntil("the login screen", () -> settle() instanceof LoginActivity);
		assertNotNull(backend().files.get(backend().state.userByPhone(phone).avatar));
	}

	@Test
	public void registerRefusesAWrongCodeAndPasswordsThatDiffer() {
		Activity register = fromLogin(R.id.tv_register);
		String phone = newPhone();
		type(register, R.id.et_phone, phone);
		// A code typed before one was requested is refused in a dialog, and the form stays on step
		// one.
		type(register, R.id.et_code, "0");
		tap(register, R.id.bt_next);
		assertEquals("请先获取验证码", dialogMessage());
		assertFalse(register.findViewById(R.id.step_2_layout).isShown());
		typeCodeAndGoOn(register, phone, false);
		type(register, R.id.et_pwd, "abc123");
		type(register, R.id.et_confirm_pwd, "abc124");
		tap(register, R.id.bt_commit);
		// Mismatched passwords are refused at once with a toast, without waiting.
		assertEquals("密码不一致", toast());
		type(register, R.id.et_confirm_pwd, "abc123");
		tap(register, R.id.bt_commit);
		waitUntil("the wrong code refused", () -> "注册失败：验证码错误".equals(toast()));
		// After the refusal, the latest dialog must be closed and the backend must hold no user
		// for this phone.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, backend().state.userByPhone(phone));
	}

	@Test
	public void logInSetsTheGestureAndOpensTheAccountTab() {
		String[] user = newUser();
		start();
		MainActivity main = (MainActivity) login(user[0], user[1]);
		// On a logged-in home tab the left button reads 退出. Switching to the account tab keeps
		// MainActivity on top instead of sending the user to the login screen.
		assertEquals("退出", text(main, R.id.left_name));
		main.tabHost.setCurrentTab(1);
		assertEquals(main, settle());
		assertEquals(1, main.tabHost.getCurrentTab());
	}

	@Test
	public void logInRefusesAWrongPasswordAndAnEmptyField() {
		String[] user = newUser();
		// The register screen is opened only so the test can go back from it and land on the login
		// screen.
		Activity login = fromLogin(R.id.tv_register);
		login = AppDriver.back();
		tap(login, R.id.bt_login);
		// An empty account field is refused through the field's error text, not through a dialog.
		assertEquals("请输入账号", ((EditText) login.findViewById(R.id.et_phone)).getError().toString());
		type(login, R.id.et_phone, user[0]);
		type(login, R.id.et_pwd, "wrong1");
		tap(login, R.id.bt_login);
		waitUntil("the refusal", () -> "账号或密码错误".equals(dialogMessage()));
		long dispatchers = AppDriver.dispatchers();
		for (int i = 0; i < 3; i++) {
			tapDialog("确定");
			tap(login, R.id.bt_login);
			waitUntil("the refusal", () -> "账号或密码错误".equals(dialogMessage()));
		}
		// The retries go through the app's one queue: no dispatcher threads are left over.
		waitUntil("no more dispatchers", () -> AppDriver.dispatchers() <= dispatchers);
		assertTrue(settle() instanceof LoginActivity);
	}

	@Test
	public void findTheLoginPasswordThenOnlyTheNewOneLogsIn() {
		String[] user = newUser();
		Activity getPwd = fromLogin(R.id.tv_find_pwd);
		// The first attempt uses a wrong code. The refusal comes on commit, and the stored
		// password must still be the old one.
		typeCodeAndGoOn(getPwd, user[0], false);
		type(getPwd, R.id.et_new_pwd, "newpass");
		type(getPwd, R.id.et_confirm_pwd, "newpass");
		tap(getPwd, R.id.bt_commit);
		waitUntil("the wrong code refused", () -> "验证码错误".equals(dialogMessage()));
		assertEquals(user[1], backend().state.userByPhone(user[0]).password);
		AppDriver.back();
		// After going back, only the code is typed again; the new-password fields still hold
		// newpass when commit is tapped.
		type(getPwd, R.id.et_code, backend().state.smsCodes.get(user[0]));
		tap(getPwd, R.id.bt_next);
		tap(getPwd, R.id.bt_commit);
		waitUntil("the login screen", () -> settle() instanceof LoginActivity);
		String countdown = text(getPwd, R.id.bt_get_code);
		passSeconds(2);
		assertEquals(countdown, text(getPwd, R.id.bt_get_code));
		Activity login = top();
		type(login, R.id.et_phone, user[0]);
		type(login, R.id.et_pwd, user[1]);
		tap(login, R.id.bt_login);
		// The old password must now be refused, and the new one must lead to the gesture setup
		// screen.
		waitUntil("the refusal of the old password", () -> "账号或密码错误".equals(dialogMessage()));
		type(login, R.id.et_pwd, "newpass");
		tap(login, R.id.bt_login);
		waitUntil("the gesture screen", () -> settle() instanceof LocusPwdSetActivity);
	}

	@Test
	public void unlockWithTheGestureOrLogInAgain() {
		String[] user = newUser();
		start();
		login(user[0], user[1]);
		// 进程结束后重新启动：内存中的账户没有了，手势密码和偏好设置还在
		MyApplication.setAccount(top(), null);
		Activity unlock = start();
		assertTrue(unlock instanceof LocusPwdUnlockActivity);
		// 0,3,6,7 runs down the left column and then to the bottom middle, and it must be refused
		// with the failure hint. 0,1,2,5 is the gesture this test expects the login to have saved,
		// and it must open MainActivity with the account uid the backend holds.
		drawGesture(unlock.findViewById(R.id.locus_view), 0, 3, 6, 7);
		assertEquals(unlock.getString(R.string.locus_set_hint_failed), text(unlock, R.id.oper_hint));
		drawGesture(unlock.findViewById(R.id.locus_view), 0, 1, 2, 5);
		Activity main = settle();
		assertTrue(main instanceof MainActivity);
		assertEquals(backend().state.userByPhone(user[0]).uid, MyApplication.getAccount(main).uid);
		assertEquals("退出", text(main, R.id.left_name));

		// Starting again shows the unlock screen, and choosing 重新登录 from the forgot button's
		// dialog leads to the login screen.
		unlock = start();
		tap(unlock, R.id.bt_forget);
		tapDialog("重新登录");
		assertTrue(settle() instanceof LoginActivity);
	}

	@Test
	public void logOutAndTheAccountTabAsksForALoginAgain() {
		String[] user = newUser();
		start();
		MainActivity main = (MainActivity) login(user[0], user[1]);
		// While the user is logged in, the left button logs out. After that the account tab sends
		// the user to LoginActivity, and the tab host falls back to tab 0.
		tap(main, R.id.layout_left);
		assertEquals("退出成功", dialogMessage());
		assertEquals("登录", text(main, R.id.left_name));
		main.tabHost.setCurrentTab(1);
		assertTrue(settle() instanceof LoginActivity);
		assertEquals(0, main.tabHost.getCurrentTab());
	}
}
