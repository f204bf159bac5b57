/*
 * Robolectric tests for the account tab and the more tab, driven through AppDriver. Each test
 * prepares its user by editing the backend's LenderState directly (certification, balance, bank
 * card, loans and bids). It then logs in, opens 我的账户, and checks both what each page shows and
 * what the backend holds afterwards. Results are awaited with waitUntil on dialog, toast or view
 * text. The private helpers here only shorten the repeated login, web-view and password-form
 * steps.
 */
package com.example.pridetro;

import static com.example.pridetro.AppDriver.backend;
import static com.example.pridetro.AppDriver.dialogMessage;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import lenderstub.LenderState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account tab (profile, passwords, funds, bank card, investments, recommend) and the more tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabJobsTest {

	/** A user certified by name, ID number and phone, with that balance. */
	private static String[] certifiedUser(double balance) {
		String[] user = newUser();
		LenderState.User certified = backend().state.userByPhone(user[0]);
		certified.realname = "李四";
		// The ID number is built from the phone without its first three digits, so it differs for
		// each user. An 11-digit phone gives 6 + 8 + 4 = 18 characters.
		certified.cardId = "110101" + user[0].substring(3) + "1234";
		certified.realnameStatus = "1";
		// boundPhone is set only here, so a plain newUser has none, which
		// findTheTradePasswordWithoutABoundPhone relies on.
		certified.boundPhone = user[0];
		certified.phoneStatus = "1";
		certified.balance = balance;
		return user;
	}

	/** Logs in and opens 我的账户. */
	private static MainActivity accountTab(String[] user) {
		start();
		MainActivity main = (MainActivity) login(user[0], user[1]);
		// Index 1 is the account tab, and a logged-in user stays on MainActivity there.
		main.tabHost.setCurrentTab(1);
		settle();
		return main;
	}

	private static String url(Activity activity) {
		// Robolectric's web view only records the URL it was given, so this is how the tests see
		// which page was opened.
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** Fills a password form (old, new, again) and submits it. */
	private static void changePassword(Activity activity, String old, String password, String again) {
		type(activity, R.id.et_old_pwd, old);
		type(activity, R.id.et_new_pwd, password);
		type(activity, R.id.et_confirm_pwd, again);
		tap(activity, R.id.bt_commit);
	}

	@Test
	public void profileAvatarIdentityPhoneAndPasswords() throws IOException {
		String[] user = certifiedUser(0);
		LenderState.User account = backend().state.userByPhone(user[0]);
		MainActivity main = accountTab(user);
		tap(main, R.id.item_account);
		tap(main, R.id.item_icon_layout);
		takePhoto(main);
		// The avatar field is empty until the upload finishes, and it must then name a file that
		// the backend has stored.
		waitUntil("the avatar uploaded", () -> account.avatar.length() > 0 && backend().files.containsKey(account.avatar));
		tap(main, R.id.item_icon_layout);
		// A gallery result without a file gives 获取图片失败 here, a different message from the one on
		// the register screen.
		AppDriver.pickPhoto(main, null);
		assertEquals("获取图片失败", toast());
		tap(main, R.id.item_icon_layout);
		// 相册图片的文件名没有后缀
		File gallery = new File(Environment.getExternalStorageDirectory(), "DCIM/IMG_0002");
		AppDriver.pickPhoto(main, gallery);
		byte[] picture = Files.readAllBytes(gallery.toPath());
		// Byte equality means the gallery file must reach the backend unchanged.
		waitUntil("the picture uploaded", () -> Arrays.equals(picture, backend().files.get(account.avatar)));

		tap(main, R.id.btn_realname);
		assertEquals("李四", text(main, R.id.tv_realname));
		assertEquals(account.cardId, text(main, R.id.tv_id));
		AppDriver.back();

		tap(main, R.id.btn_phone);
		assertEquals(user[0], text(settle(), R.id.tv_phone));
		AppDriver.back();

		tap(main, R.id.btn_pwd);
		Activity passwords = settle();
		tap(passwords, R.id.btn_login_pwd);
		changePassword(passwords, user[1], "newlogin", "newlogin");
		waitUntil("the login password changed", () -> "登录密码修改成功".equals(dialogMessage()));
		assertEquals("newlogin", account.password);
		tap(passwords, R.id.btn_oper_pwd);
		// The trade-password form is given user[1] as the old value even after the login password
		// changed, so this step passes only if the trade password still equals the original login
		// password.
		changePassword(passwords, user[1], "newpay1", "newpay1");
		waitUntil("the trade password changed", () -> "交易密码修改成功".equals(dialogMessage()));

		tap(passwords, R.id.btn_find_oper_pwd);
		tap(passwords, R.id.bt_get_code);
		waitUntil("the SMS code", () -> backend().state.smsCodes.containsKey(user[0]));
		type(passwords, R.id.et_code, backend().state.smsCodes.get(user[0]));
		// Next is tapped on each poll until step two shows, the same as during registration.
		waitUntil("the second step", () -> {
			tap(passwords, R.id.bt_next);
			return passwords.findViewById(R.id.step_2_layout).isShown();
		});
		type(passwords, R.id.et_identity_id, account.cardId);
		type(passwords, R.id.et_new_pwd, "foundpay");
		type(passwords, R.id.et_confirm_pwd, "foundpay");
		TextView getCode = (TextView) passwords.findViewById(R.id.bt_get_code);
		tap(passwords, R.id.bt_commit);
		waitUntil("the trade password found", () -> "交易密码已重置".equals(dialogMessage()));
		assertEquals("foundpay", account.payPassword);
		// The countdown text is read after success and must not change over two seconds, which
		// shows its timer stopped.
		String countdown = getCode.getText().toString();
		passSeconds(2);
		assertEquals(countdown, getCode.getText().toString());
		tap(passwords, R.id.btn_find_oper_pwd);
		tap(passwords, R.id.bt_get_code);
		// The second round types 0000 without waiting for a new code. The refusal must leave the
		// trade password that was found before.
		type(passwords, R.id.et_code, "0000");
		tap(passwords, R.id.bt_next);
		type(passwords, R.id.et_identity_id, account.cardId);
		type(passwords, R.id.et_new_pwd, "otherpay");
		type(passwords, R.id.et_confirm_pwd, "otherpay");
		tap(passwords, R.id.bt_commit);
		waitUntil("the wrong code refused", () -> "验证码错误".equals(dialogMessage()));
		assertEquals("foundpay", account.payPassword);
		AppDriver.back();

		tap(passwords, R.id.btn_login_pwd);
		// The first back leaves the login-password form for the menu inside the same activity.
		// Only the second back finishes that activity and returns to MainActivity.
		assertEquals(passwords, AppDriver.back());
		assertTrue(passwords.findViewById(R.id.btn_login_pwd).isShown());
		assertFalse(passwords.isFinishing());
		assertEquals(main, AppDriver.back());
		assertTrue(passwords.isFinishing());
	}

	@Test
	public void passwordFormRefusesDifferentAndShortPasswords() {
		String[] user = certifiedUser(0);
		MainActivity main = accountTab(user);
		tap(main, R.id.item_account);
		tap(main, R.id.btn_pwd);
		Activity passwords = settle();
		tap(passwords, R.id.btn_login_pwd);
		changePassword(passwords, user[1], "abcdef", "abcdeg");
		assertEquals("输入的新密码不一致", dialogMessage());
		changePassword(passwords, user[1], "abc", "abc");
		// abc has three characters, fewer than the six the form needs. Neither refusal may change
		// the password stored in the backend.
		assertEquals("密码长度至少为6位", dialogMessage());
		assertEquals(user[1], backend().state.userByPhone(user[0]).password);
	}

	@Test
	public void findTheTradePasswordWithoutABoundPhone() {
		// A plain new user has no boundPhone, so asking for a code is refused and the button keeps
		// its idle label instead of counting down.
		MainActivity main = accountTab(newUser());
		tap(main, R.id.item_account);
		tap(main, R.id.btn_pwd);
		Activity passwords = settle();
		tap(passwords, R.id.btn_find_oper_pwd);
		tap(passwords, R.id.bt_get_code);
		waitUntil("the refusal", () -> "手机号码格式不正确".equals(dialogMessage()));
		assertEquals("点击获取", text(passwords, R.id.bt_get_code));
	}

	@Test
	public void fundsWithdrawHelpAndRecharge() {
		String[] user = certifiedUser(1000);
		backend().state.userByPhone(user[0]).bankCard.put("account", "6222020200001234");
		MainActivity main = accountTab(user);
		tap(main, R.id.item_detail);
		waitUntil("the figures", () -> "1000.00元".equals(text(main, R.id.tv_outbalance)));
		tap(main, R.id.btn_tixian);
		assertEquals("1000.00元", text(main, R.id.tv_total_keyong));
		// 50 is below the range of 100 to 200,000, so it is refused through the field's error. 300
		// is accepted, leaving 1000 − 300 = 700.00元 with 300.00元 withdrawn.
		type(main, R.id.et_tixian_money, "50");
		type(main, R.id.et_tixian_pwd, user[1]);
		tap(main, R.id.btn_withdraw);
		assertEquals("提现金额为：100-200,000", ((EditText) main.findViewById(R.id.et_tixian_money)).getError().toString());
		type(main, R.id.et_tixian_money, "300");
		tap(main, R.id.btn_withdraw);
		waitUntil("the withdrawal", () -> dialogMessage() != null && dialogMessage().startsWith("提现申请已提交"));
		// The figures view can be missing while the page is being rebuilt, hence the null check in
		// the wait.
		waitUntil("the figures again", () -> main.findViewById(R.id.tv_outbalance) != null && "700.00元".equals(text(main, R.id.tv_outbalance)));
		assertEquals("300.00元", text(main, R.id.tv_tixian));

		tap(main, R.id.btn_tixian);
		tap(main, R.id.tv_withdraw_des);
		assertEquals("http://www.lender-app.example/app/withdraw.php", url(main));
		AppDriver.back();
		// Two backs leave the description page and then the withdraw page before the recharge
		// button is tapped.
		AppDriver.back();
		tap(main, R.id.btn_chongzhi);
		assertEquals("充值", text(main, R.id.title_name));
	}

	@Test
	public void bindABankCardThenItShows() {
		String[] user = certifiedUser(0);
		MainActivity main = accountTab(user);
		tap(main, R.id.item_bankcard);
		waitUntil("the form", () -> main.findViewById(R.id.view_set).isShown()
				&& ((Spinner) main.findViewById(R.id.spinner_c)).getCount() > 0);
		// the province shown asks for its own cities once laid out; the form is ready when they are back
		AppDriver.waitForRequests(main);
		((Spinner) main.findViewById(R.id.spinner_b)).setSelection(3);
		// The selection above picks the fourth bank, which is the one the last assertion names.
		// The card number is typed twice so the two card fields match.
		type(main, R.id.et_bank_branch, "中关村支行");
		type(main, R.id.et_card_num, "6222020200005678");
		type(main, R.id.et_card_num_confirm, "6222020200005678");
		tap(main, R.id.btn_commit);
		waitUntil("the card bound", () -> "银行卡绑定成功".equals(dialogMessage()));
		// After binding, the page returns to the account home, and item_bankcard is only found
		// again there.
		waitUntil("the account home", () -> main.findViewById(R.id.item_bankcard) != null);
		tap(main, R.id.item_bankcard);
		waitUntil("the card", () -> main.findViewById(R.id.view_info).isShown());
		assertEquals("6222020200005678", text(main, R.id.tv_bank_account));
		assertEquals("中国建设银行", text(main, R.id.tv_bank_name));
	}

	@Test
	public void myInvestmentsInFourTabs() {
		String[] user = certifiedUser(0);
		LenderState state = backend().state;
		LenderState.User borrower = state.addUser(AppDriver.newPhone(), "x");
		// The setup changes the backend state while holding its lock, so no other code that locks
		// the same object can interleave with it.
		synchronized (state) {
			LenderState.User investor = state.userByPhone(user[0]);
			investor.balance = 5000;
			// Bids of 1000 on a loan of 1000 (which fills it), 500 on 90000 and 200 on 20000 add
			// up to the 1700.00元 and the count of 3 that the summary must show.
			state.bid(investor, state.addLoan(borrower, "qi", "企业贷款", 1000, 12, 2), 1000, false);
			state.bid(investor, state.addLoan(borrower, "fang", "房产贷款", 90000, 10, 6), 500, false);
			state.bid(investor, state.addLoan(borrower, "che", "汽车贷款", 20000, 11, 3), 200, true);
		}
		MainActivity main = accountTab(user);
		tap(main, R.id.item_touzi);
		waitUntil("the summary", () -> "3".equals(text(main, R.id.tv_total_num)));
		assertEquals("1700.00元", text(main, R.id.tv_total));
		// Each pair is a tab view id and its expected row count. The filled loan is the one being
		// recovered, the two open loans are in bidding, and one row shows in the fourth tab.
		int[][] tabs = { { R.id.tv_guid2, 1 }, { R.id.tv_guid3, 2 }, { R.id.tv_guid4, 1 } };
		for (int[] tab : tabs) {
			tap(main, tab[0]);
			waitUntil("the list of tab " + tab[0], () -> shownList(main) != null && shownList(main).getCount() == tab[1]);
		}

		// 另一位投资人投满招标中的两笔，借款人还清全部借款：回收中和招标中都空了
		synchronized (state) {
			LenderState.User other = state.addUser(AppDriver.newPhone(), "x");
			other.balance = 200000;
			for (LenderState.Loan loan : state.loans) {
				// fullTime 0 selects the two loans that are still open. Each one gets exactly its
				// remaining amount, 89500 and 19800.
				if (loan.uid.equals(borrower.uid) && loan.fullTime == 0) {
					state.bid(other, loan, loan.account - loan.bidTotal(), false);
				}
			}
			// The extra 10000 gives the borrower enough to repay every instalment of its loans.
			borrower.balance += 10000;
			for (LenderState.Instalment instalment : state.instalments) {
				if (instalment.loan.uid.equals(borrower.uid)) {
					state.repay(instalment);
				}
			}
		}
		tap(main, R.id.tv_guid2);
		// The test treats a tab with nothing in it as showing no list at all.
		waitUntil("nothing being recovered", () -> shownList(main) == null);
		tap(main, R.id.tv_guid3);
		waitUntil("nothing in bidding", () -> shownList(main) == null);
	}

	@Test
	public void recommendThroughWeChatOrSms() {
		MainActivity main = accountTab(newUser());
		tap(main, R.id.item_share);
		tap(main, R.id.share);
		assertTrue(main.findViewById(R.id.shareview).isShown());
		tap(main, R.id.wx);
		// The first share choice opens the app's WXEntryActivity, which must return to
		// MainActivity on its own.
		assertTrue(settle() instanceof com.example.pridetro.wxapi.WXEntryActivity);
		waitUntil("back from WeChat", () -> settle() == main);
		tap(main, R.id.share);
		tap(main, R.id.wxtimeline);
		waitUntil("back from WeChat", () -> settle() == main);
		tap(main, R.id.share);
		tap(main, R.id.imessage);
		settle();
		// The last entry of AppDriver.outside is the SMS intent, and its body must mention 推荐人.
		Intent sms = AppDriver.outside.get(AppDriver.outside.size() - 1);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("推荐人"));

		// 设备上没有短信应用
		shadowOf(main.getApplication()).checkActivities(true);
		// checkActivities(true) makes Robolectric refuse any intent that no registered activity
		// handles, so the same tap must now end in the no-SMS-app toast.
		tap(main, R.id.imessage);
		assertEquals("没有可发送短信的应用", toast());
	}

	@Test
	public void moreTabNoticesHelpAndBackToExit() {
		start();
		MainActivity main = (MainActivity) top();
		main.tabHost.setCurrentTab(2);
		settle();
		tap(main, R.id.btn_notice);
		// The notice list must show three rows. Tapping the first row opens the detail page of
		// notice 3 in the web view.
		waitUntil("the notices", () -> shownList(main) != null && shownList(main).getCount() == 3);
		assertTrue(AppDriver.shownTexts(main).contains("2014-08-20"));
		long dispatchers = AppDriver.dispatchers();
		tapRow(main, 0);
		assertEquals(HttpUrlsOfNotice.FIRST, url(main));
		AppDriver.back();
		assertNotNull(shownList(main));
		// Back on the notices they are asked for again, through the app's one queue.
		waitForAnswer(main);
		waitUntil("no more dispatchers", () -> AppDriver.dispatchers() <= dispatchers);
		// Each back steps out one level: from the list to the more home, then out of the help
		// page. On the root, a first back only shows the exit toast, and a second back finishes
		// MainActivity.
		AppDriver.back();
		tap(main, R.id.btn_help);
		assertEquals("http://www.lender.example/app/helpcenter.php", url(main));
		AppDriver.back();
		assertTrue(main.findViewById(R.id.btn_notice).isShown());
		AppDriver.back();
		assertEquals("再按一次后退键退出程序", toast());
		assertFalse(main.isFinishing());
		AppDriver.back();
		assertTrue(main.isFinishing());
	}

	/** The notice shown first is the newest one of the stand-in's table. */
	private static class HttpUrlsOfNotice {
		/**
		 * Built with the app's own URL helper, so the expected address follows whatever server
		 * address HttpUrls uses.
		 */
		static final String FIRST = com.pridetro.net.HttpUrls.getNoticeDetail("3");
	}
}
