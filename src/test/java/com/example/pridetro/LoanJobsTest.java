package com.example.pridetro;

import static com.example.pridetro.AppDriver.backend;
import static com.example.pridetro.AppDriver.dialogMessage;
import static com.example.pridetro.AppDriver.login;
import static com.example.pridetro.AppDriver.newUser;
import static com.example.pridetro.AppDriver.shownList;
import static com.example.pridetro.AppDriver.start;
import static com.example.pridetro.AppDriver.tap;
import static com.example.pridetro.AppDriver.tapDialog;
import static com.example.pridetro.AppDriver.tapRow;
import static com.example.pridetro.AppDriver.text;
import static com.example.pridetro.AppDriver.type;
import static com.example.pridetro.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import lenderstub.LenderState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Apply for a loan; my loans: summary, repaying with repay, in bidding. */
@RunWith(RobolectricTestRunner.class)
public class LoanJobsTest {

	/** 我的账户 → 我的借款. */
	private static void myLoans(MainActivity main) {
		// settle runs before the tap so the account tab's views are in place.
		main.tabHost.setCurrentTab(1);
		AppDriver.settle();
		tap(main, R.id.item_jiekuan);
	}

	/** A borrower whose loan of 3000 for 3 months was fully bid, and who asked for another one. */
	private static String[] borrowerWithInstalments() {
		String[] user = newUser();
		LenderState state = backend().state;
		synchronized (state) {
			LenderState.User borrower = state.userByPhone(user[0]);
			LenderState.User investor = state.addUser(AppDriver.newPhone(), "x");
			investor.balance = 3000;
			// The investor's 3000 fills the 3-month loan, which gives it three instalments. The
			// second loan stays in bidding, so the summary reads 2 loans, ¥50000.00/1标 and
			// ¥3000.00/3期.
			state.bid(investor, state.addLoan(borrower, "qi", "企业贷款", 3000, 12, 3), 3000, false);
			state.addLoan(borrower, "fang", "房产贷款", 50000, 10, 6);
		}
		return user;
	}

	@Test
	public void applyForALoanThenItIsInBidding() {
		String[] user = newUser();
		// Real name and bound phone are set before login, so the form shows them prefilled.
		LenderState.User certified = backend().state.userByPhone(user[0]);
		certified.realname = "张三";
		certified.boundPhone = user[0];
		start();
		MainActivity main = (MainActivity) login(user[0], user[1]);
		tap(main, R.id.btn_daikuan);
		tap(main, R.id.btn_apply);
		assertEquals("企业贷款", text(main, R.id.title_name));
		assertEquals("张三", text(main, R.id.tv_realname));
		assertEquals(user[0], text(main, R.id.tv_phone));
		waitUntil("the cities", () -> ((Spinner) main.findViewById(R.id.bt_city)).getCount() > 0);
		// the province shown asks for its own cities once laid out; the form is ready when they are back
		AppDriver.waitForRequests(main);
		((Spinner) main.findViewById(R.id.btn_qixian)).setSelection(2);
		tap(main, R.id.btn_commit);
		// Committing with no amount shows the field error at once, read without waiting.
		assertEquals("请输入借款金额", ((EditText) main.findViewById(R.id.et_jiekuanjine)).getError().toString());
		type(main, R.id.et_jiekuanjine, "20000");
		type(main, R.id.et_yongtu, "采购 原材料");
		type(main, R.id.et_shuoming, "法人连带担保");
		tap(main, R.id.btn_commit);
		waitUntil("the answer", () -> dialogMessage() != null && dialogMessage().startsWith("借款申请已提交"));
		// The submitted loan is the last in the backend's list; spinner position 2 was saved as a
		// period of 3.
		LenderState.Loan loan = backend().state.loans.get(backend().state.loans.size() - 1);
		assertEquals("采购 原材料", loan.use);
		assertEquals(3, loan.period);

		myLoans(main);
		tap(main, R.id.tv_guid3);
		// The new loan is the user's only one in bidding, shown with its amount to two decimals.
		waitUntil("the loans in bidding", () -> shownList(main) != null && shownList(main).getCount() == 1);
		assertTrue(AppDriver.shownTexts(main).contains("20000.00元"));
	}

	@Test
	public void myLoansSummaryAndRepayingAnInstalment() {
		String[] user = borrowerWithInstalments();
		start();
		MainActivity main = (MainActivity) login(user[0], user[1]);
		myLoans(main);
		waitUntil("the summary", () -> text(main, R.id.tv_total_num).equals("2"));
		assertEquals("¥50000.00/1标", text(main, R.id.tv_fabuzhong));
		assertEquals("¥3000.00/3期", text(main, R.id.tv_daichanghuan));

		tap(main, R.id.tv_guid2);
		// Three instalments, one for each month of the fully bid loan.
		waitUntil("the instalments", () -> shownList(main) != null && shownList(main).getCount() == 3);
		tapRow(main, 0);
		// Repaying asks for confirmation first.
		tapDialog("确定");
		waitUntil("the repayment", () -> dialogMessage() != null && dialogMessage().startsWith("还款成功"));
		waitUntil("the shorter list", () -> shownList(main).getCount() == 2);
		// The borrower's balance must end 1030 below 3000, i.e. at 1970.
		assertEquals(1030, 3000 - backend().state.userByPhone(user[0]).balance, 0.01);

		tap(main, R.id.tv_guid3);
		waitUntil("the loans in bidding", () -> shownList(main) != null && shownList(main).getCount() == 1);
	}

	@Test
	public void repayIsRefusedWhenTheBalanceIsShort() {
		String[] user = borrowerWithInstalments();
		// Balance cut to 100 after setup, below the 1030 one instalment cost in the test above.
		backend().state.userByPhone(user[0]).balance = 100;
		start();
		MainActivity main = (MainActivity) login(user[0], user[1]);
		myLoans(main);
		tap(main, R.id.tv_guid2);
		waitUntil("the instalments", () -> shownList(main) != null && shownList(main).getCount() == 3);
		tapRow(main, 0);
		tapDialog("确定");
		waitUntil("the refusal", () -> dialogMessage() != null && dialogMessage().startsWith("账户余额不足"));
		// A refused repayment leaves all three instalments listed.
		assertEquals(3, shownList(main).getCount());
	}

	@Test
	public void theLastInstalmentRepaidAndTheLastLoanFullyBidLeaveEmptyLists() {
		String[] user = newUser();
		LenderState state = backend().state;
		// Added outside the lock; its 6000 covers the 1000 bid in the setup and the 5000 bid later
		// on.
		LenderState.User investor = state.addUser(AppDriver.newPhone(), "x");
		LenderState.Loan open;
		synchronized (state) {
			LenderState.User borrower = state.userByPhone(user[0]);
			investor.balance = 6000;
			state.bid(investor, state.addLoan(borrower, "qi", "企业贷款", 1000, 12, 1), 1000, false);
			open = state.addLoan(borrower, "fang", "房产贷款", 5000, 10, 1);
			// 2000 is enough for the single instalment of the 1-month loan.
			borrower.balance = 2000;
		}
		start();
		MainActivity main = (MainActivity) login(user[0], user[1]);
		myLoans(main);
		tap(main, R.id.tv_guid2);
		waitUntil("the instalment", () -> shownList(main) != null && shownList(main).getCount() == 1);
		tapRow(main, 0);
		tapDialog("确定");
		waitUntil("the repayment", () -> dialogMessage() != null && dialogMessage().startsWith("还款成功"));
		// With no instalment left the list is gone, so shownList returns null.
		waitUntil("no instalment left", () -> shownList(main) == null);

		tap(main, R.id.tv_guid3);
		waitUntil("the loan in bidding", () -> shownList(main) != null && shownList(main).getCount() == 1);
		// The open loan is filled straight in the backend while its tab is shown; tapping the tab
		// again reloads the list.
		state.bid(investor, open, 5000, false);
		tap(main, R.id.tv_guid3);
		waitUntil("no loan in bidding", () -> shownList(main) == null);
	}
}
