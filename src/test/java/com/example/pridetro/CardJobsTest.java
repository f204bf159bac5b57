/*
 * Drives the app's phone credit card screens end to end through AppDriver, while reading and
 * changing the backend's LenderState directly to set up users, loans and credit and to check what
 * the app sent. The helpers build each starting point: cardHolder grants a card in the backend,
 * instalments adds and funds a three-instalment loan, card logs in and opens the card tab once its
 * figures arrive, and fillIdentity completes the identity form. Several tests hold the LenderState
 * monitor in a synchronized block, so a request the backend serves under that lock waits, and the
 * app can be watched while it has no answer.
 */
package com.example.pridetro;

import static com.example.pridetro.AppDriver.backend;
import static com.example.pridetro.AppDriver.dialogMessage;
import static com.example.pridetro.AppDriver.drawGesture;
import static com.example.pridetro.AppDriver.login;
import static com.example.pridetro.AppDriver.newUser;
import static com.example.pridetro.AppDriver.passSeconds;
import static com.example.pridetro.AppDriver.settle;
import static com.example.pridetro.AppDriver.shownList;
import static com.example.pridetro.AppDriver.start;
import static com.example.pridetro.AppDriver.takePhoto;
import static com.example.pridetro.AppDriver.tap;
import static com.example.pridetro.AppDriver.tapDialog;
import static com.example.pridetro.AppDriver.tapRow;
import static com.example.pridetro.AppDriver.text;
import static com.example.pridetro.AppDriver.toast;
import static com.example.pridetro.AppDriver.top;
import static com.example.pridetro.AppDriver.type;
import static com.example.pridetro.AppDriver.waitForAnswer;
import static com.example.pridetro.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;

import lenderstub.LenderState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone credit card: the card, applying with the certifications, borrow, repay, share for credit. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

	/** Logs the user in and opens 我的信用卡 once its figures are there. */
	private static MainActivity card(String[] user) {
		// start() clears the task and launches again from the launcher intent, so each helper call
		// begins at a fresh launch while the backend keeps the users made earlier.
		start();
		MainActivity main = (MainActivity) login(user[0], user[1]);
		tap(main, R.id.btn_visa);
		// The title bar's progress bar must be gone before callers read tv_app_amount or
		// tv_borrow_account; without this wait they could read the figures before they are filled.
		waitForAnswer(main);
		return main;
	}

	/** A user whose card was granted with the given credit. */
	private static String[] cardHolder(double credit) {
		String[] user = newUser();
		// The user record is changed in the backend, not through the app, and before card() runs,
		// so the first card request already sees the granted credit.
		LenderState.User holder = backend().state.userByPhone(user[0]);
		holder.cardGranted = true;
		holder.creditLimit = credit;
		return user;
	}

	/** Gives the user a card loan of three instalments and opens 还款 once they are listed. */
	private static MainActivity instalments(String[] user) {
		LenderState state = backend().state;
		// The loan is built under the state's monitor, so no request the backend serves under the
		// same lock can see it before it is flat and funded.
		synchronized (state) {
			LenderState.Loan loan = state.addLoan(state.userByPhone(user[0]), "app", "手机信用卡借款", 600, 24, 3);
			loan.flat = true;
			state.fund(loan);
		}
		MainActivity main = card(user);
		tap(main, R.id.btn_huankuan);
		// shownList returns null until the list is on screen, so it is checked before getCount;
		// the expected 3 matches the three instalments given to addLoan.
		waitUntil("the instalments", () -> shownList(main) != null && shownList(main).getCount() == 3);
		return main;
	}

	/** Fills the identity form once its cities are there, both photos taken with the camera. */
	private static void fillIdentity(Activity main) {
		type(main, R.id.et_name, "张三");
		type(main, R.id.et_id, "110101199001011234");
		type(main, R.id.et_addr, "长安街1号");
		// The city spinner is filled by a request, so the test waits for entries and for the
		// progress bar before tapping the photo slots; each takePhoto answers the dialog that
		// tapping a slot opens.
		waitUntil("the cities", () -> ((Spinner) main.findViewById(R.id.bt_city)).getCount() > 0);
		waitForAnswer(main);
		tap(main, R.id.tv_identify_1);
		takePhoto(main);
		tap(main, R.id.tv_identify_2);
		takePhoto(main);
	}

	/**
	 * Reads the subtitle inside one row of the certification hub: the phone number after phone
	 * certification, or a status such as 已认证 or 已提交 afterwards.
	 */
	private static String subtitle(Activity activity, int row) {
		return ((android.widget.TextView) activity.findViewById(row).findViewById(R.id.subtitle)).getText().toString();
	}

	@Test
	public void theCardShowsItsFiguresAndTheGuide() {
		MainActivity main = card(cardHolder(3000));
		assertEquals("3000.00", text(main, R.id.tv_app_amount));
		assertEquals("0.00", text(main, R.id.tv_borrow_account));
		// The guide opens in the card's WebView; only the URL loaded last is checked.
		tap(main, R.id.btn_shenqing);
		assertEquals("http://www.app-host.example/app/credithelp.php",
				shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void applyWithEveryCertificationAndTheCreditIsGranted() throws Exception {
		String[] user = newUser();
		MainActivity main = card(user);
		tap(main, R.id.f_visa_visa);
		waitUntil("the certification hub", () -> "手机信用卡认证".equals(text(main, R.id.title_name)));

		tap(main, R.id.p_certify_phone);
		Activity phone = settle();
		type(phone, R.id.et_phone, user[0]);
		tap(phone, R.id.bt_get_code);
		waitUntil("the SMS code", () -> backend().state.smsCodes.containsKey(user[0]));
		type(phone, R.id.et_code, backend().state.smsCodes.get(user[0]));
		// Commit is tapped again on each poll of waitUntil until the phone screen has finished and
		// settle returns main as the top activity.
		waitUntil("the phone certified", () -> {
			tap(phone, R.id.bt_commit);
			return settle() == main;
		});
		assertEquals(user[0], subtitle(main, R.id.p_certify_phone));
		// 认证后验证码倒计时随界面结束
		String countdown = text(phone, R.id.bt_get_code);
		// Runs the looper's clock two seconds on; if the countdown were still ticking, the button
		// text read from the finished screen would differ.
		passSeconds(2);
		assertEquals(countdown, text(phone, R.id.bt_get_code));

		tap(main, R.id.p_certify_identify);
		fillIdentity(main);
		// 另选省份，其城市还没到就提交
		synchronized (backend().state) {
			((Spinner) main.findViewById(R.id.bt_province)).setSelection(2);
			waitUntil("the city request", () -> main.findViewById(R.id.title_progressbar).isShown());
			tap(main, R.id.bt_commit);
			assertEquals("请选择所在地区", dialogMessage());
		}
		Spinner city = (Spinner) main.findViewById(R.id.bt_city);
		// Once the block ends the three cities arrive; selecting position 1 gives 深圳市, which the
		// backend receives in the check at 572.
		waitUntil("广东省's cities", () -> city.getCount() == 3 && "广州市".equals(city.getItemAtPosition(0)));
		city.setSelection(1);
		// 屏幕熄灭又亮起，选好的省市不变
		AppDriver.screenOffAndOn();
		waitForAnswer(main);
		tap(main, R.id.bt_commit);
		waitUntil("the identity certified", () -> "身份认证成功".equals(dialogMessage()));
		assertEquals(2, backend().state.userByPhone(user[0]).idPhotos.size());
		assertEquals("广东省 深圳市", backend().state.userByPhone(user[0]).liveProvince + " " + backend().state.userByPhone(user[0]).liveCity);

		tap(main, R.id.p_certify_company);
		waitForAnswer(main);
		type(main, R.id.et_name, "示例科技有限公司");
		type(main, R.id.et_tel_pre, "010");
		type(main, R.id.et_tel, "88886666");
		type(main, R.id.et_addr, "中关村大街1号");
		waitUntil("the cities", () -> ((Spinner) main.findViewById(R.id.bt_city)).getCount() > 0);
		waitForAnswer(main);
		((Spinner) main.findViewById(R.id.bt_province)).setSelection(2);
		Spinner companyCity = (Spinner) main.findViewById(R.id.bt_city);
		waitUntil("广东省's cities", () -> companyCity.getCount() == 3 && "广州市".equals(companyCity.getItemAtPosition(0)));
		companyCity.setSelection(1);
		AppDriver.screenOffAndOn();
		waitForAnswer(main);
		tap(main, R.id.bt_commit);
		waitUntil("the company certified", () -> "单位信息已提交".equals(dialogMessage()));
		// The backend stores the company address as province, city and street joined by single
		// spaces.
		assertEquals("广东省 深圳市 中关村大街1号", backend().state.userByPhone(user[0]).company.get("address"));

		tap(main, R.id.p_certify_contact);
		waitForAnswer(main);
		// install returns the URI a contact picker would hand back; the picker intent is the last
		// entry of AppDriver.outside, and after the result the first name field holds
		// DeviceContacts.NAME and the cursor is closed.
		android.net.Uri picked = DeviceContacts.install();
		tap(main, R.id.img_phone_1);
		settle();
		shadowOf(main).receiveResult(AppDriver.outside.get(AppDriver.outside.size() - 1), Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(DeviceContacts.NAME, text(main, R.id.et_name_1));
		assertTrue(DeviceContacts.contacts.isClosed());
		int[][] rows = { { R.id.et_name_2, R.id.et_phone_2 }, { R.id.et_name_3, R.id.et_phone_3 }, { R.id.et_name_4, R.id.et_phone_4 },
				{ R.id.et_name_5, R.id.et_phone_5 }, { R.id.et_name_6, R.id.et_phone_6 } };
		// Fills the other five contacts by hand; for example i = 0 gives 联系人0 and 13600000000.
		for (int i = 0; i < rows.length; i++) {
			type(main, rows[i][0], "联系人" + i);
			type(main, rows[i][1], "1360000000" + i);
		}
		tap(main, R.id.bt_commit);
		waitUntil("the contacts certified", () -> "联系人信息已提交".equals(dialogMessage()));

		tap(main, R.id.p_certify_more);
		tap(main, R.id.tv_sel_1);
		takePhoto(main);
		tap(main, R.id.tv_sel_2);
		// A gallery result with no file path shows a toast and leaves the slot empty; the slot is
		// then picked again from a file without an extension, so morePhotos ends with the camera
		// photo and this one.
		AppDriver.pickPhoto(main, null);
		assertEquals("该图片已不存在", toast());
		tap(main, R.id.tv_sel_2);
		// 相册图片的文件名没有扩展名
		AppDriver.pickPhoto(main, new File(Environment.getExternalStorageDirectory(), "DCIM/IMG_0003"));
		tap(main, R.id.bt_commit);
		waitUntil("the material uploaded", () -> "上传成功".equals(dialogMessage()));
		assertEquals(2, backend().state.userByPhone(user[0]).morePhotos.size());
		waitUntil("the hub", () -> main.findViewById(R.id.btn_next) != null);

		assertEquals("已认证", subtitle(main, R.id.p_certify_identify));
		assertEquals("已提交", subtitle(main, R.id.p_certify_company));
		assertEquals("已提交", subtitle(main, R.id.p_certify_contact));
		// Next asks the backend for credit; the granted 5000.00 shows in the dialog and then in
		// tv_app_amount of the card.
		tap(main, R.id.btn_next);
		waitUntil("the credit", () -> "申请成功，信用额度5000.00元".equals(dialogMessage()));
		waitUntil("the card again", () -> main.findViewById(R.id.tv_app_amount) != null
				&& "5000.00".equals(text(main, R.id.tv_app_amount)));

		// 进程结束后重新启动：账户由手势解锁从偏好设置恢复，我的账户页没有打开过
		MyApplication.setAccount(main, null);
		java.lang.reflect.Field account = com.pridetro.fragment.FragmentAccount.class.getDeclaredField("instance");
		account.setAccessible(true);
		account.set(null, null);
		Activity unlock = start();
		// The same points 0, 1, 2 and 5 that login set: the top row left to right, then the middle
		// row's right point.
		drawGesture(unlock.findViewById(R.id.locus_view), 0, 1, 2, 5);
		MainActivity again = (MainActivity) settle();
		waitForAnswer(again);
		tap(again, R.id.btn_visa);
		waitForAnswer(again);
		tap(again, R.id.f_visa_visa);
		waitUntil("the hub", () -> again.findViewById(R.id.btn_next) != null);
		// The certified identity page shows the saved name and ID number; back returns to the hub
		// inside the same activity, as its title shows.
		tap(again, R.id.p_certify_identify);
		assertEquals("实名认证", text(again, R.id.title_name));
		assertEquals("张三", text(again, R.id.tv_realname));
		assertEquals("110101199001011234", text(again, R.id.tv_id));
		AppDriver.back();
		assertEquals("手机信用卡认证", text(again, R.id.title_name));
	}

	@Test
	public void theHubNamesAMissingStepAndTheIdentityFormItsEmptyFields() {
		MainActivity main = card(newUser());
		tap(main, R.id.f_visa_visa);
		waitUntil("the certification hub", () -> main.findViewById(R.id.btn_next) != null);
		tap(main, R.id.btn_next);
		assertEquals("请先进行手机认证", toast());

		tap(main, R.id.p_certify_identify);
		tap(main, R.id.bt_commit);
		assertEquals("请输入中文姓名", ((EditText) main.findViewById(R.id.et_name)).getError().toString());
		type(main, R.id.et_name, "张三");
		tap(main, R.id.bt_commit);
		assertEquals("请输入身份证号码", ((EditText) main.findViewById(R.id.et_id)).getError().toString());
		type(main, R.id.et_id, "110101199001011234");
		type(main, R.id.et_addr, "长安街1号");
		// 相册交回的图片没有文件路径
		tap(main, R.id.tv_identify_1);
		AppDriver.pickPhoto(main, null);
		assertEquals("获取图片失败", toast());
		tap(main, R.id.bt_commit);
		assertEquals("请设置手持身份证照", dialogMessage());
		// 文件名没有扩展名的相册图片
		tap(main, R.id.tv_identify_1);
		// With the first photo set from the picked file, commit moves on to the next missing photo
		// and names the front side.
		AppDriver.pickPhoto(main, new File(Environment.getExternalStorageDirectory(), "DCIM/IMG_0004"));
		tap(main, R.id.bt_commit);
		assertEquals("请设置身份证正面照", dialogMessage());
	}

	@Test
	public void theIdentityFormComesBackWhenTheNetworkDropsAfterThePhotos() {
		MainActivity main = card(newUser());
		tap(main, R.id.f_visa_visa);
		waitUntil("the certification hub", () -> main.findViewById(R.id.btn_next) != null);
		tap(main, R.id.p_certify_identify);
		fillIdentity(main);
		// 照片传完时网络断了
		synchronized (backend().state) {
			tap(main, R.id.bt_commit);
			shadowOf((android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		}
		waitUntil("the network error", () -> "网络连接失败，请设置网络后重试".equals(dialogMessage()));
		assertTrue(main.findViewById(R.id.bt_commit).isEnabled());
	}

	@Test
	public void aLoginFromHomeBringsTheStatusOnFile() {
		String[] user = newUser();
		// The backend marks the company step as submitted and Constant.CERTIFY_COMPANY is reset,
		// so the hub's 已提交 is expected to come from the home data the login stores under
		// company_status.
		backend().state.userByPhone(user[0]).companyStatus = "1";
		Constant.CERTIFY_COMPANY = false;
		start();
		MainActivity main = (MainActivity) login(user[0], user[1]);
		waitUntil("the home data", () -> "1".equals(com.pridetro.util.PreferenceUtil.getString(main, "company_status", "")));
		tap(main, R.id.btn_visa);
		waitForAnswer(main);
		tap(main, R.id.f_visa_visa);
		waitUntil("the certification hub", () -> main.findViewById(R.id.btn_next) != null);
		assertEquals("已提交", subtitle(main, R.id.p_certify_company));
	}

	@Test
	public void leavingTheCardBeforeItsAnswerIsHarmless() {
		start();
		MainActivity main = (MainActivity) login(newUser()[0], "secret1");
		// Waits for the home data first, so the card request is the only one left pending when the
		// lock is taken.
		waitUntil("the home data", () -> com.pridetro.util.PreferenceUtil.getString(main, "company_status", null) != null);
		// 服务器迟迟不答，请求超时时已回到首页
		synchronized (backend().state) {
			// Inside the lock the card request waits; back leaves the card tab, and waitForAnswer
			// returns only once that request has ended unanswered, after which the title must
			// still be the home tab's.
			tap(main, R.id.btn_visa);
			AppDriver.back();
			waitForAnswer(main);
		}
		assertEquals("速可贷", text(main, R.id.title_name));
	}

	@Test
	public void borrowOnTheCard() {
		String[] user = cardHolder(3000);
		MainActivity main = card(user);
		tap(main, R.id.f_visa_tixian);
		waitUntil("the borrow screen", () -> main.findViewById(R.id.seekbar_money) != null);
		// One tap on each plus button gives 400元 over 2个月; the deposit 40.0 and the amount due
		// 416.0 are the app's figures for that loan.
		main.findViewById(R.id.seekbar_money).findViewById(R.id.btn_add).performClick();
		main.findViewById(R.id.seekbar_month).findViewById(R.id.btn_add).performClick();
		assertEquals("400元", text(main, R.id.tv_money));
		assertEquals("2个月", text(main, R.id.tv_month));
		assertEquals("40.0", text(main, R.id.tv_baozhengjin));
		assertEquals("416.0", text(main, R.id.tv_yinghuan));

		tap(main, R.id.btn_mingxi);
		// The detail list has one row per month, two for this loan.
		assertEquals(2, shownList(main).getCount());
		AppDriver.back();
		tap(main, R.id.tv_xieyi);
		assertTrue(shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("creditborrowagreement.php"));
		AppDriver.back();

		// Commit stays disabled until the agreement box is checked.
		assertFalse(main.findViewById(R.id.btn_commit).isEnabled());
		((CheckBox) main.findViewById(R.id.cb_agree)).setChecked(true);
		tap(main, R.id.btn_commit);
		waitUntil("the loan", () -> dialogMessage() != null && dialogMessage().startsWith("借款成功"));
		// The balance of 360 matches the 400 borrowed less the 40.0 deposit shown.
		assertEquals(360, backend().state.userByPhone(user[0]).balance, 0.001);
		AppDriver.back();
		waitUntil("the card again", () -> "400.00".equals(text(main, R.id.tv_borrow_account)));
	}

	@Test
	public void repayACardInstalment() {
		String[] user = cardHolder(3000);
		LenderState state = backend().state;
		MainActivity main = instalments(user);
		tapRow(main, 0);
		tapDialog("确定");
		waitUntil("the repayment", () -> dialogMessage() != null && dialogMessage().startsWith("还款成功"));
		waitUntil("the row gone", () -> shownList(main).getCount() == 2);

		// 其余两期在别处还清，屏幕亮起时列表为空
		synchronized (state) {
			state.userByPhone(user[0]).balance = 1000;
			for (LenderState.Instalment instalment : state.instalments) {
				if (instalment.loan.uid.equals(state.userByPhone(user[0]).uid) && !instalment.repaid) {
					state.repay(instalment);
				}
			}
		}
		AppDriver.screenOffAndOn();
		// After screenOffAndOn the list reloads empty: shownList returns null because no list is
		// on screen, and the empty view's text shows instead.
		waitUntil("the empty view", () -> shownList(main) == null && AppDriver.shownTexts(main).contains("暂无数据"));
	}

	@Test
	public void aRepaymentThatFailsSaysSo() {
		String[] user = cardHolder(3000);
		LenderState state = backend().state;
		MainActivity main = instalments(user);
		// 服务器迟迟不答，请求超时
		synchronized (state) {
			// With the lock held the repayment request gets no answer, so Volley's TimeoutError
			// ends up in the dialog text.
			tapRow(main, 0);
			tapDialog("确定");
			waitUntil("the failure", () -> dialogMessage() != null && dialogMessage().contains("TimeoutError"));
		}
	}

	@Test
	public void shareTheCardForCredit() {
		String[] user = cardHolder(3000);
		MainActivity main = card(user);
		tap(main, R.id.f_visa_share);
		tap(main, R.id.share);
		// Sharing puts WXEntryActivity on top; its toast reports 100.00 more credit, and settle
		// returns main once it finishes, so the backend's limit is 3000 + 100 = 3100 and the card
		// shows 3100.00.
		waitUntil("WeChat's reply", () -> settle() instanceof com.example.pridetro.wxapi.WXEntryActivity
				&& toast() != null && toast().startsWith("分享成功"));
		assertEquals("分享成功，信用额度增加100.00元", toast());
		waitUntil("the app again", () -> settle() == main);
		assertEquals(3100, backend().state.userByPhone(user[0]).creditLimit, 0.001);
		AppDriver.back();
		waitUntil("the card again", () -> "3100.00".equals(text(main, R.id.tv_app_amount)));
	}
}
