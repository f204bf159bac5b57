package com.example.pridetro;

import static com.example.pridetro.AppDriver.backend;
import static com.example.pridetro.AppDriver.dialogMessage;
import static com.example.pridetro.AppDriver.login;
import static com.example.pridetro.AppDriver.newPhone;
import static com.example.pridetro.AppDriver.newUser;
import static com.example.pridetro.AppDriver.shownList;
import static com.example.pridetro.AppDriver.shownTexts;
import static com.example.pridetro.AppDriver.start;
import static com.example.pridetro.AppDriver.tap;
import static com.example.pridetro.AppDriver.tapRow;
import static com.example.pridetro.AppDriver.text;
import static com.example.pridetro.AppDriver.type;
import static com.example.pridetro.AppDriver.waitForAnswer;
import static com.example.pridetro.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import lenderstub.LenderState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bid lists, bid detail, invest, auto-bid settings with its rules and ranking pages. */
@RunWith(RobolectricTestRunner.class)
public class InvestJobsTest {

	/** Logs a user with that balance in and opens 我要投资. */
	private static Activity bidLists(double balance) {
		String[] user = newUser();
		backend().state.userByPhone(user[0]).balance = balance;
		start();
		Activity main = login(user[0], user[1]);
		tap(main, R.id.btn_touzi);
		return main;
	}

	/**
	 * Counts loans still in bidding (fullTime 0) of one kind. With mortgage true, kind is ignored
	 * and che and fang count together. Example: an open qi, an open che and a full fang give
	 * open("qi", false) = 1 and open(null, true) = 1.
	 */
	private static int open(String kind, boolean mortgage) {
		int count = 0;
		for (LenderState.Loan loan : backend().state.loans) {
			boolean mortgageKind = "che".equals(loan.kind) || "fang".equals(loan.kind);
			if (loan.fullTime == 0 && (mortgage ? mortgageKind : loan.kind.equals(kind))) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void threeTabsListTheirLoansAndARowOpensTheDetail() {
		Activity main = bidLists(0);
		// Each tab must show exactly the open loans of its kind, and at least one, so an empty
		// backend cannot pass as zero matching zero.
		waitUntil("the credit loans", () -> shownList(main) != null && shownList(main).getCount() == open("qi", false) && open("qi", false) > 0);
		// Dispatcher count taken before the tab switches and the detail request; the last wait
		// checks that they left none behind.
		long dispatchers = AppDriver.dispatchers();
		tap(main, R.id.tv_guid2);
		waitUntil("the mortgage loans", () -> shownList(main) != null && shownList(main).getCount() == open(null, true) && open(null, true) > 0);
		tap(main, R.id.tv_guid3);
		waitUntil("the phone loans", () -> shownList(main) != null && shownList(main).getCount() == open("app", false) && open("app", false) > 0);
		tapRow(main, 0);
		waitUntil("the detail", () -> text(main, R.id.tv_qixian).endsWith("个月"));
		assertEquals("投标信息", text(main, R.id.title_name));
		assertEquals("立即投标", text(main, R.id.btn_touzi));
		// Each list and the detail asked through the app's one queue: no dispatcher threads are left over.
		waitUntil("no more dispatchers", () -> AppDriver.dispatchers() <= dispatchers);
	}

	@Test
	public void listsThatEmptiedShowTheirEmptyView() {
		Activity main = bidLists(0);
		waitUntil("the credit loans", () -> shownList(main) != null && shownList(main).getCount() > 0);
		tap(main, R.id.tv_guid2);
		waitUntil("the mortgage loans", () -> shownList(main) != null && shownList(main).getCount() > 0);
		tap(main, R.id.tv_guid3);
		waitUntil("the phone loans", () -> shownList(main) != null && shownList(main).getCount() > 0);
		// 另一位投资人投满了所有在招的借款
		LenderState state = backend().state;
		synchronized (state) {
			LenderState.User investor = state.addUser(newPhone(), "secret1");
			investor.balance = 10000000;
			// Iterates a copy, so the loop does not rely on bid leaving state.loans unchanged.
			// Each bid takes what is still missing, account minus bidTotal, e.g. 50000 − 12000 =
			// 38000.
			for (LenderState.Loan loan : new java.util.ArrayList<LenderState.Loan>(state.loans)) {
				if (loan.fullTime == 0) {
					state.bid(investor, loan, loan.account - loan.bidTotal(), false);
				}
			}
		}
		try {
			// The first tab is tapped too, so every list reloads after the loans filled up.
			for (int tab : new int[] { R.id.tv_guid1, R.id.tv_guid2, R.id.tv_guid3 }) {
				tap(main, tab);
				waitUntil("the empty view", () -> shownList(main) == null && shownTexts(main).contains("暂无数据"));
			}
		} finally {
			// 之后的用例仍有在招的借款
			synchronized (state) {
				// The borrower is whichever user the map yields first; the new loans only need an
				// owner.
				LenderState.User borrower = state.users.values().iterator().next();
				for (String kind : new String[] { "qi", "che", "app" }) {
					state.addLoan(borrower, kind, "借款", 50000, 12, 6);
				}
			}
		}
	}

	@Test
	public void listsThatFailToLoadHideTheProgressBar() {
		String[] user = newUser();
		start();
		Activity main = login(user[0], user[1]);
		waitUntil("the home data", () -> com.pridetro.util.PreferenceUtil.getString(main, "company_status", null) != null);
		// 服务器迟迟不答，请求超时
		synchronized (backend().state) {
			// Tapped while the lock is held, so the list request cannot be answered and has to
			// time out.
			tap(main, R.id.btn_touzi);
			waitUntil("the request", () -> main.findViewById(R.id.title_progressbar).isShown());
			// 0 marks the last pass: the third tab's failure is checked, but no further tab is
			// tapped.
			for (int tab : new int[] { R.id.tv_guid2, R.id.tv_guid3, 0 }) {
				waitForAnswer(main);
				assertTrue(shownTexts(main).contains("请求失败"));
				// 换页时同一页的请求发了两次，等另一次也失败
				long end = System.currentTimeMillis() + 1000;
				waitUntil("the other request", () -> System.currentTimeMillis() > end);
				if (tab != 0) {
					tap(main, tab);
					// The progress bar shows right after the tap, before the stalled request can
					// fail.
					assertTrue(main.findViewById(R.id.title_progressbar).isShown());
				}
			}
		}
	}

	@Test
	public void investFromTheDetailAndItsAmountsFollow() {
		Activity main = bidLists(1000);
		waitUntil("the credit loans", () -> shownList(main) != null && shownList(main).getCount() > 0);
		tapRow(main, 0);
		waitUntil("the detail", () -> text(main, R.id.tv_yiwancheng).endsWith("元"));
		// Amount already bid, read before investing so the reloaded detail can be compared, e.g.
		// 2500.00元 becomes 2500.0.
		double before = Double.parseDouble(text(main, R.id.tv_yiwancheng).replace("元", ""));
		// The detail's 立即投标 opens the invest form, whose own btn_touzi the following taps press.
		tap(main, R.id.btn_touzi);

		tap(main, R.id.btn_touzi);
		// An empty amount is refused on the spot: the field error is read without waiting.
		assertEquals("请输入投标金额", ((EditText) main.findViewById(R.id.et_money)).getError().toString());
		type(main, R.id.et_money, "100");
		type(main, R.id.et_pwd, "wrong1");
		tap(main, R.id.btn_touzi);
		waitUntil("the refusal", () -> "交易密码错误".equals(dialogMessage()));

		type(main, R.id.et_pwd, "secret1");
		tap(main, R.id.btn_touzi);
		waitUntil("the bid", () -> "投标成功，投资100.00元".equals(dialogMessage()));
		// The null check covers the moment the detail is not laid out again yet. The amount must
		// grow by exactly the bid, e.g. 2500.0 + 100 gives 2600.00元.
		waitUntil("the detail again", () -> main.findViewById(R.id.tv_yiwancheng) != null
				&& text(main, R.id.tv_yiwancheng).equals(String.format("%.2f元", before + 100)));
	}

	@Test
	public void autoBidSettingsAreSavedRankedAndExplained() {
		Activity main = bidLists(1000);
		tap(main, R.id.layout_right);
		waitForAnswer(main);
		((CheckBox) main.findViewById(R.id.cb_start)).setChecked(true);
		((CheckBox) main.findViewById(R.id.cb_1)).setChecked(true);
		((Spinner) main.findViewById(R.id.btn_qixian_1)).setSelection(2);
		((Spinner) main.findViewById(R.id.btn_qixian_2)).setSelection(5);
		type(main, R.id.et_jiechu, "500");
		type(main, R.id.et_baoliu, "100");
		tap(main, R.id.btn_save);
		waitUntil("the save", () -> "自动投标已开启，设置已保存".equals(dialogMessage()));

		AppDriver.back();
		tap(main, R.id.layout_right);
		waitForAnswer(main);
		assertEquals("500.00", text(main, R.id.et_jiechu));
		assertEquals(2, ((Spinner) main.findViewById(R.id.btn_qixian_1)).getSelectedItemPosition());
		assertTrue(((CheckBox) main.findViewById(R.id.cb_start)).isChecked());

		tap(main, R.id.invent_ruler);
		assertEquals("file:///android_asset/inventruler.html", shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
		AppDriver.back();
		tap(main, R.id.layout_right);
		WebView ranking = (WebView) main.findViewById(R.id.webview);
		// 排名在页面加载完成后才取
		waitForAnswer(main);
		assertEquals("file:///android_asset/inventranking.html", shadowOf(ranking).getLastLoadedUrl());
		// Robolectric's WebView loads no page, so onPageFinished is called by hand to start the
		// ranking request.
		shadowOf(ranking).getWebViewClient().onPageFinished(ranking, shadowOf(ranking).getLastLoadedUrl());
		waitUntil("the ranking", () -> shadowOf(ranking).getLastLoadedUrl().startsWith("javascript:"));
		// Keeps what lies between the last '(' and the closing ')' of the javascript: URL and
		// splits it on commas, e.g. javascript:f(1,'',3) gives 1, '' and 3.
		String[] values = shadowOf(ranking).getLastLoadedUrl().replaceAll(".*\\((.*)\\)", "$1").split(",");
		assertEquals(13, values.length);
		assertEquals("''", values[1]);
		assertTrue(values[2].matches("\\d+"));
		assertEquals("''", values[12]);
	}

	@Test
	public void autoBidSavesWhenItsSettingsFailedToLoad() {
		Activity main = bidLists(0);
		waitUntil("the credit loans", () -> shownList(main) != null && shownList(main).getCount() > 0);
		// 服务器迟迟不答，请求超时
		synchronized (backend().state) {
			tap(main, R.id.layout_right);
			// The settings request stalls under the lock until it fails with a TimeoutError
			// dialog; the form is then filled as that failure left it.
			waitUntil("the failure", () -> dialogMessage() != null && dialogMessage().contains("TimeoutError"));
		}
		type(main, R.id.et_jiechu, "500");
		type(main, R.id.et_baoliu, "100");
		tap(main, R.id.btn_save);
		// cb_start is not checked here, and the expected message has no 已开启 part.
		waitUntil("the save", () -> "自动投标设置已保存".equals(dialogMessage()));
	}

	@Test
	public void leavingTheDetailBeforeItsAnswerIsHarmless() {
		Activity main = bidLists(0);
		waitUntil("the credit loans", () -> shownList(main) != null && shownList(main).getCount() > 0);
		// Under the lock the detail's request cannot be answered, so back is pressed before its
		// answer.
		synchronized (backend().state) {
			tapRow(main, 0);
			AppDriver.back();
		}
		waitUntil("the list again", () -> shownList(main) != null && shownList(main).getCount() > 0);
		// Gives the detail's late answer 500 ms to arrive; the title must still be the list's 投标.
		long end = System.currentTimeMillis() + 500;
		waitUntil("the detail's answer", () -> System.currentTimeMillis() > end);
		assertEquals("投标", text(main, R.id.title_name));
	}

	@Test
	public void autoBidSaveChecksThePeriodRange() {
		Activity main = bidLists(0);
		tap(main, R.id.layout_right);
		waitForAnswer(main);
		((Spinner) main.findViewById(R.id.btn_qixian_1)).setSelection(5);
		((Spinner) main.findViewById(R.id.btn_qixian_2)).setSelection(2);
		type(main, R.id.et_jiechu, "500");
		type(main, R.id.et_baoliu, "0");
		tap(main, R.id.btn_save);
		// From-period position 5 after to-period position 2 is refused at once: the dialog is read
		// without waiting for any answer.
		assertEquals("借出期限设定有误", dialogMessage());
	}
}
