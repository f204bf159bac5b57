/*
 * Backend stand-in: the answer to each `type` the app sends, worked out on LenderState. The real
 * server can't be had; see LenderServer.
 */
package lenderstub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class Requests {

	static final String HOST = "http://www.lender.example";
	/** 推荐注册红包 */
	static final double REFERRAL_BONUS = 200;

	static Map<String, Object> answer(LenderServer server, LenderServer.Call call) {
		LenderState state = server.state;
		Map<String, String> params = call.params;
		String type = params.get("type");
		LenderState.User user = state.userById(params.get("uid"));
		switch (type == null ? "" : type) {
		case "start_interface":
			return home(state, user);
		case "yphone":
			return smsCode(state, params.get("phone"), params.containsKey("getpwd"), user);
		case "check_tuijian_phone":
			return state.userByPhone(params.get("phone")) != null ? ok("") : fail("推荐人手机号未注册");
		case "new_reg":
			return register(state, params.get("phone"), call.form.get("user_pass"), params.get("referrer"), params.get("code"));
		case "login":
			return login(state, params.get("user_name"), call.form.get("user_pass"));
		case "getpwd":
			return resetPassword(state, params.get("user_name"), call.form.get("user_pass"), params.get("code"));
		case "new_uploads":
			return upload(server, call, user);
		case "new_tender":
			return tenders(state, params);
		case "brodetail":
			return loanDetail(state, state.loan(params.get("nid")));
		case "invest":
			return invest(state, user, state.loan(params.get("borrow_nid")), params.get("money"), call.form.get("paypassword"));
		case "newautodetail":
			return autoDetail(user);
		case "newautoupd":
			return saveAuto(state, user, params);
		case "autopm":
			return autoRanking(state, user);
		case "getBorrowAreas":
		case "getareas":
			return areas(null);
		case "getcarea":
			return areas(params.get("pid"));
		case "borrowAdd":
			return applyForLoan(state, user, params);
		case "newborrow":
			return borrowSummary(state, user);
		case "newsuccessrep":
			return instalmentsDue(state, user);
		case "newborrowrep":
			return loansInBidding(state, user);
		case "repay":
			return repay(state, user, params.get("id"), params.get("borrow_nid"));
		case "new_needmoney":
			return card(state, user);
		case "needbefore":
		case "needbefore2":
			return params.containsKey("apply") ? mayApply(user) : mayBorrow(state, user);
		case "app_amount":
			return applyForCard(user);
		case "needmoney":
			return borrowOnCard(state, user, params.get("account"), params.get("borrow_period"));
		case "phone_rating":
			return certifyPhone(state, user, params.get("phone"), params.get("code"));
		case "new_realname":
			return certifyIdentity(server, user, call, params);
		case "get_company":
			return user == null || user.company.isEmpty() ? fail("") : with(ok(""), "list", user.company);
		case "new_add_company":
			return certifyCompany(user, params);
		case "get_contacts":
			return user == null || user.contacts.isEmpty() ? fail("") : with(ok(""), "list", user.contacts);
		case "new_add_contacts":
			return certifyContacts(user, params);
		case "appshare":
			return shareCredit(user);
		case "moneyDetails":
			return funds(state, user);
		case "new_cash":
			return withdraw(user, params.get("money"), call.form.get("paypwd"));
		case "get_accountBankInfo":
			return user == null ? fail("请先登录") : withAll(ok(""), user.bankCard);
		case "add_usersbank":
			return bindCard(user, params);
		case "updpwd":
			return changePassword(user, params.get("updtype"), call.form.get("oldpwd"), call.form.get("newpwd"));
		case "getpaypwd":
			return resetPayPassword(state, user, params.get("card_id"), call.form.get("pay_pass"), params.get("code"));
		case "newtender":
			return investSummary(state, user);
		case "waitpro":
			return bids(state, user, bid -> bid.loan.fullTime > 0 && !repaidAll(state, bid.loan));
		case "tenderbro":
			return bids(state, user, bid -> bid.loan.fullTime == 0);
		case "newtenderlist":
			return bids(state, user, bid -> bid.bid.auto);
		case "newlist":
			return notices();
		default:
			return fail("未知请求：" + type);
		}
	}

	/** The loans open for bids of one kind: borrow_type2 names it, borrow_type3=2 means the mortgage kinds. */
	private static Map<String, Object> tenders(LenderState state, Map<String, String> params) {
		String kind = params.get("borrow_type2");
		boolean mortgage = "2".equals(params.get("borrow_type3"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (LenderState.Loan loan : state.loans) {
			boolean mortgageKind = "che".equals(loan.kind) || "fang".equals(loan.kind);
			if (loan.fullTime == 0 && (mortgage ? mortgageKind : loan.kind.equals(kind))) {
				list.add(loanFields(state, loan));
			}
		}
		Map<String, Object> answer = ok("");
		answer.put("list", list);
		return answer;
	}

	/** A loan as the bid lists and the detail show it. */
	private static Map<String, Object> loanFields(LenderState state, LenderState.Loan loan) {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("id", String.valueOf(loan.id));
		fields.put("borrow_nid", loan.nid);
		fields.put("tit", Tables.kind(loan.kind)[1]);
		fields.put("username", state.users.get(loan.uid).phone);
		fields.put("name", loan.use);
		fields.put("borrow_name", loan.name);
		fields.put("borrow_type2", loan.kind);
		fields.put("account", money(loan.account) + "元");
		fields.put("borrow_apr", money(loan.apr) + "%");
		fields.put("borrow_period", loan.period + "个月");
		fields.put("award", money(loan.award) + "%");
		fields.put("borrow_account_scale", (int) Math.floor(loan.bidTotal() * 100 / loan.account) + "%");
		return fields;
	}

	private static Map<String, Object> loanDetail(LenderState state, LenderState.Loan loan) {
		if (loan == null) {
			return fail("借款不存在");
		}
		Map<String, Object> fields = loanFields(state, loan);
		LenderState.User borrower = state.users.get(loan.uid);
		String[] kind = Tables.kind(loan.kind);
		fields.put("borrow_apr2", money(loan.apr) + "%");
		fields.put("qx", loan.period + "个月");
		fields.put("borrow_account_yes", money(loan.bidTotal()) + "元");
		fields.put("borrow_account_wait", money(loan.account - loan.bidTotal()) + "元");
		fields.put("borrow_jl", money(loan.award) + "%");
		fields.put("borrow_use", loan.use);
		fields.put("borrow_dbjg", loan.guarantee.length() > 0 ? loan.guarantee : "无");
		fields.put("borrow_tender_account_min", money(loan.minTender) + "元");
		fields.put("borrow_jkfgs", "借款人" + borrower.realname + (loan.province.length() > 0 ? "，" + loan.province + loan.city : ""));
		fields.put("borrow_zczk", kind[2]);
		fields.put("borrow_jkyt", loan.use);
		fields.put("borrow_fxbzcs", kind[3]);
		Map<String, Object> answer = ok("");
		answer.put("list", fields);
		return answer;
	}

	private static Map<String, Object> invest(LenderState state, LenderState.User user, LenderState.Loan loan, String money, String payPassword) {
		if (user == null) {
			return fail("请先登录");
		}
		if (loan == null) {
			return fail("借款不存在");
		}
		double left = LenderState.round(loan.account - loan.bidTotal());
		if (loan.fullTime > 0 || left < 0.005) {
			return fail("该借款已满标");
		}
		if (loan.uid.equals(user.uid)) {
			return fail("不能投资自己的借款");
		}
		if (!user.payPassword.equals(payPassword)) {
			return fail("交易密码错误");
		}
		double amount = amount(money);
		if (amount <= 0) {
			return fail("投标金额有误");
		}
		if (amount < loan.minTender && left >= loan.minTender) {
			return fail("最低投标金额为" + money(loan.minTender) + "元");
		}
		if (amount > left + 0.005) {
			return fail("投标金额超过剩余可投金额" + money(left) + "元");
		}
		if (amount > user.balance + 0.005) {
			return fail("账户余额不足，可用余额" + money(user.balance) + "元");
		}
		state.bid(user, loan, amount, false);
		return ok("投标成功，投资" + money(amount) + "元");
	}

	private static Map<String, Object> autoDetail(LenderState.User user) {
		if (user == null) {
			return fail("请先登录");
		}
		LenderState.AutoBid auto = user.auto != null ? user.auto : new LenderState.AutoBid();
		Map<String, Object> answer = ok("");
		answer.put("id", user.auto != null ? String.valueOf(auto.id) : "");
		answer.put("user_id", user.uid);
		answer.put("status", auto.on ? "1" : "0");
		answer.put("credit_status", auto.credit ? "1" : "");
		answer.put("vouch_status", auto.vouch ? "1" : "");
		answer.put("app_status", auto.app ? "1" : "");
		answer.put("timelimit_month_first", String.valueOf(auto.monthFirst));
		answer.put("timelimit_month_last", String.valueOf(auto.monthLast));
		answer.put("apr_first", String.valueOf(auto.aprFirst));
		answer.put("apr_last", String.valueOf(auto.aprLast));
		answer.put("tender_account", user.auto != null ? money(auto.tenderAccount) : "");
		answer.put("account_min", user.auto != null ? money(auto.accountMin) : "");
		return answer;
	}

	private static Map<String, Object> saveAuto(LenderState state, LenderState.User user, Map<String, String> params) {
		if (user == null) {
			return fail("请先登录");
		}
		LenderState.AutoBid auto = new LenderState.AutoBid();
		try {
			auto.monthFirst = Integer.parseInt(params.get("timelimit_month_first"));
			auto.monthLast = Integer.parseInt(params.get("timelimit_month_last"));
			auto.aprFirst = Integer.parseInt(params.get("apr_first"));
			auto.aprLast = Integer.parseInt(params.get("apr_last"));
		} catch (NumberFormatException e) {
			return fail("期限或利率有误");
		}
		auto.tenderAccount = amount(params.get("tender_account"));
		auto.accountMin = amount(params.get("account_min"));
		if (auto.monthFirst > auto.monthLast || auto.aprFirst > auto.aprLast) {
			return fail("期限或利率范围有误");
		}
		if (auto.tenderAccount < 0 || auto.accountMin < 0) {
			return fail("金额有误");
		}
		auto.on = "1".equals(params.get("status"));
		auto.credit = "1".equals(params.get("credit_status"));
		auto.vouch = "1".equals(params.get("vouch_status"));
		auto.app = "1".equals(params.get("app_status"));
		state.saveAuto(user, auto);
		return ok(auto.on ? "自动投标已开启，设置已保存" : "自动投标设置已保存");
	}

	/** The user's places in the auto-bid queues: order1..order12 by loan months, order_app for phone loans. */
	private static Map<String, Object> autoRanking(LenderState state, LenderState.User user) {
		if (user == null) {
			return fail("请先登录");
		}
		Map<String, Object> answer = ok("");
		for (int month = 1; month <= 12; month++) {
			final int m = month;
			int place = state.queuePlace(user, auto -> m >= auto.monthFirst && m <= auto.monthLast);
			answer.put("order" + month, place > 0 ? String.valueOf(place) : "");
		}
		int place = state.queuePlace(user, auto -> auto.app);
		answer.put("order_app", place > 0 ? String.valueOf(place) : "");
		return answer;
	}

	/** Provinces with the first one's cities, or (pid given) that province's cities. */
	private static Map<String, Object> areas(String pid) {
		List<Map<String, Object>> provinces = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>();
		for (String[][] province : Tables.AREAS) {
			provinces.add(area(province[0]));
			if (pid == null ? cities.isEmpty() : province[0][0].equals(pid)) {
				for (int i = 1; i < province.length; i++) {
					cities.add(area(province[i]));
				}
			}
		}
		if (pid != null && cities.isEmpty()) {
			return fail("没有该地区");
		}
		Map<String, Object> answer = ok("");
		if (pid == null) {
			answer.put("plist", provinces);
		}
		answer.put("clist", cities);
		return answer;
	}

	private static Map<String, Object> area(String[] row) {
		Map<String, Object> area = new LinkedHashMap<String, Object>();
		area.put("id", row[0]);
		area.put("name", row[1]);
		return area;
	}

	/** A loan application: it goes on offer for bids (and to the auto bidders) at the kind's rate. */
	private static Map<String, Object> applyForLoan(LenderState state, LenderState.User user, Map<String, String> params) {
		if (user == null) {
			return fail("请先登录");
		}
		double account = amount(params.get("account"));
		if (account < 1000 || account > 1000000) {
			return fail("借款金额须在1000元至1000000元之间");
		}
		int period;
		try {
			period = Integer.parseInt(params.get("borrow_period"));
		} catch (NumberFormatException e) {
			return fail("请选择借款期限");
		}
		String[] kind = Tables.kind(params.get("borrowtype"));
		if (period < 1 || period > 12 || !kind[0].equals(params.get("borrowtype"))) {
			return fail("借款类型或期限有误");
		}
		String province = Tables.areaName(params.get("province"));
		String city = Tables.areaName(params.get("city"));
		if (province.length() == 0 || city.length() == 0) {
			return fail("请选择所在地区");
		}
		LenderState.Loan loan = state.addLoan(user, kind[0], kind[4], account, Double.parseDouble(kind[5]), period);
		loan.use = params.get("borrow_jkyt");
		loan.guarantee = params.get("borrow_zqzrdb");
		loan.province = province;
		loan.city = city;
		state.autoBid(loan);
		return ok("借款申请已提交，年利率" + kind[5] + "%，正在招标");
	}

	/** The user's borrowing summary (EntityBorrowRecord) from the user's loans and instalments. */
	private static Map<String, Object> borrowSummary(LenderState state, LenderState.User user) {
		if (user == null) {
			return fail("请先登录");
		}
		int asked = 0, bidding = 0, waiting = 0, repaid = 0, late = 0;
		double biddingSum = 0, borrowed = 0, capitalDue = 0, totalDue = 0, repaidSum = 0, interest = 0, lateFees = 0;
		for (LenderState.Loan loan : state.loans) {
			if (loan.uid.equals(user.uid)) {
				asked++;
				if (loan.fullTime == 0) {
					bidding++;
					biddingSum += loan.account;
				} else {
					borrowed += loan.account;
				}
			}
		}
		long now = System.currentTimeMillis() / 1000;
		for (LenderState.Instalment instalment : state.instalments) {
			if (instalment.loan.uid.equals(user.uid)) {
				interest += instalment.interest;
				if (instalment.repaid) {
					repaid++;
					repaidSum += instalment.due();
				} else {
					waiting++;
					capitalDue += instalment.capital;
					totalDue += instalment.owed(now);
					if (instalment.lateDays(now) > 0) {
						late++;
						lateFees += instalment.lateFee(now);
					}
				}
			}
		}
		Map<String, Object> answer = ok("");
		answer.put("total", String.valueOf(asked));
		answer.put("rmoney", money(biddingSum));
		answer.put("rtimes", String.valueOf(bidding));
		answer.put("borrow_account", money(borrowed));
		answer.put("wait_repay_account", money(capitalDue));
		answer.put("wait_repay_times", String.valueOf(waiting));
		answer.put("sumoney", money(totalDue));
		answer.put("all_repay_account", money(repaidSum));
		answer.put("has_repay_times", String.valueOf(repaid));
		answer.put("all_interest", money(interest));
		answer.put("late_nums", String.valueOf(late));
		answer.put("latemoney", money(lateFees));
		answer.put("borrow_interest_scale", user.creditLimit > 0 ? String.valueOf(Math.round(borrowed * 100 / user.creditLimit)) : "0");
		return answer;
	}

	/** The user's instalments still to repay, the earliest first. */
	private static Map<String, Object> instalmentsDue(LenderState state, LenderState.User user) {
		if (user == null) {
			return fail("请先登录");
		}
		long now = System.currentTimeMillis() / 1000;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (LenderState.Instalment instalment : state.instalments) {
			if (instalment.loan.uid.equals(user.uid) && !instalment.repaid) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("id", String.valueOf(instalment.id));
				row.put("borrow_nid", instalment.loan.nid);
				row.put("borrow_type", instalment.loan.kind);
				row.put("tit", Tables.kind(instalment.loan.kind)[1]);
				row.put("borrow_name", instalment.loan.name);
				row.put("repay_account", money(instalment.owed(now)) + "元");
				row.put("late_days", String.valueOf(instalment.lateDays(now)));
				row.put("repay_time", date(instalment.repayTime));
				row.put("repay_period", instalment.period + "/" + instalment.loan.period);
				row.put("status", "0");
				list.add(row);
			}
		}
		list.sort((a, b) -> ((String) a.get("repay_time")).compareTo((String) b.get("repay_time")));
		Map<String, Object> answer = ok("");
		answer.put("list", list);
		return answer;
	}

	/** The user's loans still open for bids. */
	private static Map<String, Object> loansInBidding(LenderState state, LenderState.User user) {
		if (user == null) {
			return fail("请先登录");
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (LenderState.Loan loan : state.loans) {
			if (loan.uid.equals(user.uid) && loan.fullTime == 0) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("name", loan.name);
				row.put("tit", Tables.kind(loan.kind)[1]);
				row.put("borrow_type", loan.kind);
				row.put("addtime", date(loan.addTime));
				row.put("account", money(loan.account) + "元");
				row.put("borrow_account_scale", (int) Math.floor(loan.bidTotal() * 100 / loan.account) + "%");
				row.put("borrow_period", loan.period + "个月");
				row.put("borrow_style", "按月还款");
				row.put("borrow_apr", money(loan.apr) + "%");
				list.add(row);
			}
		}
		Map<String, Object> answer = ok("");
		answer.put("list", list);
		return answer;
	}

	private static Map<String, Object> repay(LenderState state, LenderState.User user, String id, String nid) {
		if (user == null) {
			return fail("请先登录");
		}
		for (LenderState.Instalment instalment : state.instalments) {
			if (String.valueOf(instalment.id).equals(id) && instalment.loan.nid.equals(nid) && instalment.loan.uid.equals(user.uid)) {
				double paid = instalment.owed(System.currentTimeMillis() / 1000);
				String refusal = state.repay(instalment);
				return refusal != null ? fail(refusal) : ok("还款成功，本期还款" + money(paid) + "元");
			}
		}
		return fail("没有这一期还款");
	}

	static String date(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
	}

	static Map<String, Object> with(Map<String, Object> answer, String name, Object value) {
		answer.put(name, value);
		return answer;
	}

	/** Card loans still owed: what is borrowed on the card, the next instalment, lateness. */
	private static Map<String, Object> card(LenderState state, LenderState.User user) {
		if (user == null) {
			return fail("请先登录");
		}
		long now = System.currentTimeMillis() / 1000;
		double borrowed = cardBorrowed(state, user);
		LenderState.Instalment next = null;
		int late = 0;
		double lateFees = 0;
		for (LenderState.Instalment instalment : state.instalments) {
			if (instalment.loan.uid.equals(user.uid) && instalment.loan.flat && !instalment.repaid) {
				if (next == null || instalment.repayTime < next.repayTime) {
					next = instalment;
				}
				if (instalment.lateDays(now) > 0) {
					late++;
					lateFees += instalment.lateFee(now);
				}
			}
		}
		Map<String, Object> answer = ok("");
		answer.put("app_amount", money(user.cardGranted ? user.creditLimit - borrowed : 0));
		answer.put("borrow_account", money(borrowed));
		answer.put("end_time", next == null ? "" : date(next.repayTime));
		answer.put("end_account", next == null ? "" : money(next.owed(now)));
		answer.put("late_repay_status", late == 0 ? "0" : "1");
		answer.put("late_repay_contents", late == 0 ? "无逾期记录" : late + "期逾期，罚息" + money(lateFees) + "元");
		answer.put("applystate", user.cardGranted ? "1" : "0");
		answer.put("applytext", user.cardGranted ? "已开通，信用额度" + money(user.creditLimit) + "元" : "");
		return answer;
	}

	/** Capital still owed on card loans. */
	private static double cardBorrowed(LenderState state, LenderState.User user) {
		double borrowed = 0;
		for (LenderState.Instalment instalment : state.instalments) {
			if (instalment.loan.uid.equals(user.uid) && instalment.loan.flat && !instalment.repaid) {
				borrowed += instalment.capital;
			}
		}
		return LenderState.round(borrowed);
	}

	private static Map<String, Object> mayApply(LenderState.User user) {
		if (user == null) {
			return fail("请先登录");
		}
		Map<String, Object> answer = ok(user.cardGranted ? "补充更多信息可提高信用额度，请完善认证后提交" : "请完成以下认证后提交申请");
		answer.put("amount", money(user.creditLimit));
		answer.put("needsub", "0");
		return answer;
	}

	/** May the user borrow on the card: needsub 1 and the credit left in amount. */
	private static Map<String, Object> mayBorrow(LenderState state, LenderState.User user) {
		if (user == null) {
			return fail("请先登录");
		}
		Map<String, Object> answer;
		double left = user.creditLimit - cardBorrowed(state, user);
		if (!user.cardGranted) {
			answer = fail("请先申请手机信用卡");
		} else if (left < Tables.CARD_BORROW_MIN) {
			answer = fail("可用额度不足" + money(Tables.CARD_BORROW_MIN) + "元");
		} else {
			answer = ok("可借额度" + money(left) + "元");
			answer.put("amount", String.valueOf((int) left));
			answer.put("needsub", "1");
			return answer;
		}
		answer.put("needsub", "0");
		return answer;
	}

	/** The card application: granted when the phone, identity, company and contacts are certified. */
	private static Map<String, Object> applyForCard(LenderState.User user) {
		if (user == null) {
			return fail("请先登录");
		}
		if (!"1".equals(user.phoneStatus)) {
			return fail("请先完成手机认证");
		}
		if (!"1".equals(user.realnameStatus)) {
			return fail("请先完成身份认证");
		}
		if (!"1".equals(user.companyStatus)) {
			return fail("请先完成单位认证");
		}
		if (!"1".equals(user.contactStatus)) {
			return fail("请先完成联系人认证");
		}
		user.creditLimit = Tables.CARD_CREDIT + (user.morePhotos.isEmpty() ? 0 : Tables.CARD_MORE_CREDIT) + user.shareBonus;
		user.cardGranted = true;
		return ok("申请成功，信用额度" + money(user.creditLimit) + "元");
	}

	/** A card borrow: paid out at once less the deposit, repaid monthly with the card's fee. */
	private static Map<String, Object> borrowOnCard(LenderState state, LenderState.User user, String money, String months) {
		if (user == null) {
			return fail("请先登录");
		}
		if (!user.cardGranted) {
			return fail("请先申请手机信用卡");
		}
		double account = amount(money);
		int period;
		try {
			period = Integer.parseInt(months);
		} catch (NumberFormatException e) {
			return fail("请选择借款期限");
		}
		double left = user.creditLimit - cardBorrowed(state, user);
		if (account < Tables.CARD_BORROW_MIN || account > left + 0.005) {
			return fail("借款金额须在" + money(Tables.CARD_BORROW_MIN) + "元至可用额度" + money(left) + "元之间");
		}
		if (period < 1 || period > Tables.CARD_BORROW_MONTHS) {
			return fail("借款期限须为1至" + Tables.CARD_BORROW_MONTHS + "个月");
		}
		String[] kind = Tables.kind("app");
		LenderState.Loan loan = state.addLoan(user, "app", kind[4], account, Tables.CARD_FEE * 1200, period);
		loan.flat = true;
		loan.deposit = LenderState.round(account * Tables.CARD_DEPOSIT);
		loan.use = "手机信用卡借款";
		state.fund(loan);
		return ok("借款成功，" + money(account - loan.deposit) + "元已转入账户余额（保证金" + money(loan.deposit) + "元）");
	}

	/** Certifies a phone with the SMS code that was sent to it. */
	private static Map<String, Object> certifyPhone(LenderState state, LenderState.User user, String phone, String code) {
		if (user == null) {
			return fail("请先登录");
		}
		if (phone == null || !state.smsCodes.containsKey(phone)) {
			return fail("请先获取该手机的验证码");
		}
		if (!state.smsCodes.get(phone).equals(code)) {
			return fail("验证码错误");
		}
		for (LenderState.User other : state.users.values()) {
			if (other != user && phone.equals(other.boundPhone)) {
				return fail("该手机号已被其他账户认证");
			}
		}
		user.boundPhone = phone;
		user.phoneStatus = "1";
		Map<String, Object> answer = ok("手机认证成功");
		answer.put("phone", phone);
		return answer;
	}

	/** 身份认证: name, ID number, where the user lives, and the two photos of the upload session. */
	private static Map<String, Object> certifyIdentity(LenderServer server, LenderState.User user, LenderServer.Call call, Map<String, String> params) {
		if (user == null) {
			return fail("请先登录");
		}
		String session = session(call);
		List<byte[]> photos = session == null ? null : server.sessions.get(session);
		if (photos == null || photos.size() < 2) {
			return fail("请上传手持身份证照和身份证正面照");
		}
		String name = params.get("realname");
		String cardId = params.get("card_id");
		if (name == null || name.length() < 2) {
			return fail("请输入真实姓名");
		}
		if (cardId == null || !cardId.matches("\\d{15}|\\d{17}[\\dXx]")) {
			return fail("身份证号码格式不正确");
		}
		for (LenderState.User other : server.state.users.values()) {
			if (other != user && cardId.equalsIgnoreCase(other.cardId)) {
				return fail("该身份证号码已被其他账户认证");
			}
		}
		String province = Tables.areaName(params.get("live_province"));
		String city = Tables.areaName(params.get("live_city"));
		if (province.length() == 0 || city.length() == 0) {
			return fail("请选择所在地区");
		}
		user.realname = name;
		user.cardId = cardId.toUpperCase();
		user.liveProvince = province;
		user.liveCity = city;
		user.liveAddress = params.get("live_city1");
		user.idPhotos.clear();
		user.idPhotos.addAll(photos.subList(photos.size() - 2, photos.size()));
		user.realnameStatus = "1";
		server.sessions.remove(session);
		return ok("身份认证成功");
	}

	private static Map<String, Object> certifyCompany(LenderState.User user, Map<String, String> params) {
		if (user == null) {
			return fail("请先登录");
		}
		for (String field : new String[] { "name", "qtel", "tel", "address" }) {
			String value = params.get(field);
			if (value == null || value.trim().length() == 0) {
				return fail("请填写完整的单位信息");
			}
			user.company.put(field, value.trim());
		}
		user.companyStatus = "1";
		return ok("单位信息已提交");
	}

	private static Map<String, Object> certifyContacts(LenderState.User user, Map<String, String> params) {
		if (user == null) {
			return fail("请先登录");
		}
		Map<String, String> contacts = new LinkedHashMap<String, String>();
		for (int i = 2; i <= 7; i++) {
			String name = params.get("linkman" + i);
			String phone = params.get("phone" + i);
			if (name == null || name.trim().length() == 0 || phone == null || phone.trim().length() == 0) {
				return fail("请填写6位联系人的姓名和电话");
			}
			if (contacts.containsValue(phone.trim())) {
				return fail("联系人电话不能重复");
			}
			contacts.put("linkman" + i, name.trim());
			contacts.put("phone" + i, phone.trim());
		}
		contacts.put("relation2", params.get("relation2"));
		contacts.put("relation3", params.get("relation3"));
		user.contacts.clear();
		user.contacts.putAll(contacts);
		user.contactStatus = "1";
		return ok("联系人信息已提交");
	}

	/** A share of the card earns credit (kept for the application when the card is not granted yet). */
	private static Map<String, Object> shareCredit(LenderState.User user) {
		if (user == null) {
			return fail("请先登录");
		}
		user.shareBonus += Tables.SHARE_CREDIT;
		if (user.cardGranted) {
			user.creditLimit += Tables.SHARE_CREDIT;
			return ok("分享成功，信用额度增加" + money(Tables.SHARE_CREDIT) + "元");
		}
		return ok("分享成功，开通手机信用卡时额度增加" + money(Tables.SHARE_CREDIT) + "元");
	}

	static Map<String, Object> withAll(Map<String, Object> answer, Map<String, String> fields) {
		answer.putAll(fields);
		return answer;
	}

	/** What the investor will still get back from the loans being repaid. */
	private static double awaited(LenderState state, LenderState.User user) {
		double await = 0;
		for (LenderState.Instalment instalment : state.instalments) {
			for (LenderState.Bid bid : instalment.loan.bids) {
				if (!instalment.repaid && bid.uid.equals(user.uid)) {
					await += instalment.due() * bid.amount / instalment.loan.account;
				}
			}
		}
		return LenderState.round(await);
	}

	/** 资金详情 (EntityFundsDetail); outBalance is what may be withdrawn. */
	private static Map<String, Object> funds(LenderState state, LenderState.User user) {
		if (user == null) {
			return fail("请先登录");
		}
		double repayWait = 0;
		long now = System.currentTimeMillis() / 1000;
		for (LenderState.Instalment instalment : state.instalments) {
			if (instalment.loan.uid.equals(user.uid) && !instalment.repaid) {
				repayWait += instalment.owed(now);
			}
		}
		double await = awaited(state, user);
		Map<String, Object> answer = ok("");
		answer.put("total", money(user.balance + user.frozen + await));
		answer.put("balance", money(user.balance));
		answer.put("outBalance", money(user.balance));
		answer.put("inBalance", money(user.inflow));
		answer.put("await", money(await));
		answer.put("borrow_repay_wait", money(repayWait));
		answer.put("frost", money(user.frozen));
		answer.put("audit_cash_money", money(user.cashPending));
		answer.put("NoFrostReward", money(user.reward));
		return answer;
	}

	/** A withdrawal to the bound bank card: it leaves the balance and waits for the transfer. */
	private static Map<String, Object> withdraw(LenderState.User user, String money, String payPassword) {
		if (user == null) {
			return fail("请先登录");
		}
		if (user.bankCard.isEmpty()) {
			return fail("请先绑定银行卡");
		}
		if (!user.payPassword.equals(payPassword)) {
			return fail("交易密码错误");
		}
		double amount = amount(money);
		if (amount < 100) {
			return fail("提现金额不能少于100元");
		}
		if (amount > user.balance + 0.005) {
			return fail("可提现金额不足，可用余额" + money(user.balance) + "元");
		}
		user.balance = LenderState.round(user.balance - amount);
		user.cashPending = LenderState.round(user.cashPending + amount);
		return ok("提现申请已提交，" + money(amount) + "元将转入尾号" + last4(user.bankCard.get("account")) + "的银行卡");
	}

	private static String last4(String number) {
		return number.length() > 4 ? number.substring(number.length() - 4) : number;
	}

	private static Map<String, Object> bindCard(LenderState.User user, Map<String, String> params) {
		if (user == null) {
			return fail("请先登录");
		}
		if (!user.bankCard.isEmpty()) {
			return fail("已绑定银行卡");
		}
		String number = params.get("acc_num");
		if (number == null || !number.matches("\\d{12,19}")) {
			return fail("银行卡号格式不正确");
		}
		int bank;
		try {
			bank = Integer.parseInt(params.get("bank"));
		} catch (NumberFormatException e) {
			bank = 0;
		}
		String province = Tables.areaName(params.get("province"));
		String city = Tables.areaName(params.get("city"));
		String branch = params.get("branch");
		if (bank < 1 || bank > Tables.BANKS.length || province.length() == 0 || city.length() == 0 || branch == null || branch.length() == 0) {
			return fail("请填写完整的开户行信息");
		}
		user.bankCard.put("bank", Tables.BANKS[bank - 1]);
		user.bankCard.put("province", province);
		user.bankCard.put("city", city);
		user.bankCard.put("branch", branch);
		user.bankCard.put("account", number);
		return ok("银行卡绑定成功");
	}

	private static Map<String, Object> changePassword(LenderState.User user, String kind, String old, String password) {
		if (user == null) {
			return fail("请先登录");
		}
		boolean login = "login".equals(kind);
		if (!(login ? user.password : user.payPassword).equals(old)) {
			return fail("原密码错误");
		}
		if (password == null || password.length() < 6) {
			return fail("密码长度至少为6位");
		}
		if (login) {
			user.password = password;
		} else {
			user.payPassword = password;
		}
		return ok(login ? "登录密码修改成功" : "交易密码修改成功");
	}

	/** 找回交易密码: the user's own account, certified with that ID number, and the SMS code sent to its phone. */
	private static Map<String, Object> resetPayPassword(LenderState state, LenderState.User user, String cardId, String password, String code) {
		if (user == null) {
			return fail("请先登录");
		}
		if (!sentTo(state, user, code)) {
			return fail("验证码错误");
		}
		if (cardId == null || cardId.length() == 0 || !cardId.equalsIgnoreCase(user.cardId)) {
			return fail("身份证号码与认证信息不符");
		}
		if (password == null || password.length() < 6) {
			return fail("密码长度至少为6位");
		}
		user.payPassword = password;
		return ok("交易密码已重置");
	}

	/** Whether the code is the last one sent to the account's phone, or to the phone certified on it. */
	private static boolean sentTo(LenderState state, LenderState.User user, String code) {
		return code != null && (code.equals(state.smsCodes.get(user.phone)) || code.equals(state.smsCodes.get(user.boundPhone)));
	}

	/** A bid with the loan it is on. */
	static class BidOn {
		final LenderState.Bid bid;
		final LenderState.Loan loan;

		BidOn(LenderState.Bid bid, LenderState.Loan loan) {
			this.bid = bid;
			this.loan = loan;
		}
	}

	private static List<BidOn> bidsOf(LenderState state, LenderState.User user) {
		List<BidOn> bids = new ArrayList<BidOn>();
		for (LenderState.Loan loan : state.loans) {
			for (LenderState.Bid bid : loan.bids) {
				if (bid.uid.equals(user.uid)) {
					bids.add(new BidOn(bid, loan));
				}
			}
		}
		return bids;
	}

	private static boolean repaidAll(LenderState state, LenderState.Loan loan) {
		for (LenderState.Instalment instalment : state.instalments) {
			if (instalment.loan == loan && !instalment.repaid) {
				return false;
			}
		}
		return loan.fullTime > 0;
	}

	/** What the investor got back on the bid so far. */
	private static double received(LenderState state, BidOn bid, boolean interestOnly) {
		double sum = 0;
		for (LenderState.Instalment instalment : state.instalments) {
			if (instalment.loan == bid.loan && instalment.repaid) {
				sum += (interestOnly ? instalment.interest : instalment.due()) * bid.bid.amount / bid.loan.account;
			}
		}
		return sum;
	}

	/** 投资汇总 (EntityTouziHuizong) from the user's bids. */
	private static Map<String, Object> investSummary(LenderState state, LenderState.User user) {
		if (user == null) {
			return fail("请先登录");
		}
		int count = 0, bidding = 0, repaying = 0, done = 0;
		double sum = 0, biddingSum = 0, repayingSum = 0, doneSum = 0, funded = 0, interest = 0, weighted = 0;
		for (BidOn bid : bidsOf(state, user)) {
			count++;
			sum += bid.bid.amount;
			weighted += bid.bid.amount * bid.loan.apr;
			interest += received(state, bid, true);
			if (bid.loan.fullTime == 0) {
				bidding++;
				biddingSum += bid.bid.amount;
			} else {
				funded += bid.bid.amount;
				if (repaidAll(state, bid.loan)) {
					done++;
					doneSum += bid.bid.amount;
				} else {
					repaying++;
					repayingSum += bid.bid.amount;
				}
			}
		}
		Map<String, Object> answer = ok("");
		answer.put("sumoney", money(sum));
		answer.put("total", String.valueOf(count));
		answer.put("tmoney", money(biddingSum));
		answer.put("times", String.valueOf(bidding));
		answer.put("rmoney", money(repayingSum));
		answer.put("rtimes", String.valueOf(repaying));
		answer.put("emoney", money(doneSum));
		answer.put("etimes", String.valueOf(done));
		answer.put("tender_success_account", money(funded));
		answer.put("tender_interest_yes", money(interest));
		answer.put("pjsyl", money(sum > 0 ? weighted / sum : 0));
		return answer;
	}

	/** The user's bids that the filter keeps, with what the investment lists show. */
	private static Map<String, Object> bids(LenderState state, LenderState.User user, Predicate<BidOn> keep) {
		if (user == null) {
			return fail("请先登录");
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (BidOn bid : bidsOf(state, user)) {
			if (!keep.test(bid)) {
				continue;
			}
			long next = 0;
			for (LenderState.Instalment instalment : state.instalments) {
				if (instalment.loan == bid.loan && !instalment.repaid && (next == 0 || instalment.repayTime < next)) {
					next = instalment.repayTime;
				}
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("tit", Tables.kind(bid.loan.kind)[1]);
			row.put("name", bid.loan.name);
			row.put("borrow_name", bid.loan.name);
			row.put("borrow_username", state.users.get(bid.loan.uid).realname);
			row.put("tender_account", money(bid.bid.amount) + "元");
			row.put("borrow_apr", money(bid.loan.apr) + "%");
			row.put("borrow_period", bid.loan.period + "个月");
			row.put("dayss", bid.loan.period + "个月");
			row.put("borrow_account_scale", (int) Math.floor(bid.loan.bidTotal() * 100 / bid.loan.account) + "%");
			row.put("status", bid.loan.fullTime == 0 ? "招标中" : repaidAll(state, bid.loan) ? "已还完" : "还款中");
			row.put("recover_account_yes", money(received(state, bid, false)) + "元");
			row.put("repay_next_time", next == 0 ? "" : date(next));
			list.add(row);
		}
		Map<String, Object> answer = ok("");
		answer.put("list", list);
		return answer;
	}

	/** 系统公告 from the stand-in's notice table; addtime in seconds. */
	private static Map<String, Object> notices() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = Tables.NOTICES.length - 1; i >= 0; i--) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", String.valueOf(i + 1));
			row.put("name", Tables.NOTICES[i][0]);
			row.put("contents", Tables.NOTICES[i][1]);
			try {
				row.put("addtime", String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(Tables.NOTICES[i][2]).getTime() / 1000));
			} catch (ParseException e) {
				throw new IllegalStateException(e);
			}
			list.add(row);
		}
		Map<String, Object> answer = ok("");
		answer.put("list", list);
		return answer;
	}

	/** An amount the app sent ("" or not a number is 0, the app's own formatting is accepted). */
	static double amount(String text) {
		try {
			return Double.parseDouble(text.replace("元", "").trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Sends an SMS code to the phone; the answer does not carry it: the request it is for brings the typed code. */
	private static Map<String, Object> smsCode(LenderState state, String phone, boolean forAccount, LenderState.User user) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return fail("手机号码格式不正确");
		}
		LenderState.User owner = state.userByPhone(phone);
		if (forAccount && user != null && phone.equals(user.boundPhone)) {
			owner = user;
		}
		if (forAccount && owner == null) {
			return fail("该手机号未注册");
		}
		if (!forAccount && owner != null && owner != user) {
			return fail("该手机号已注册");
		}
		int code = 1000 + state.random.nextInt(9000);
		state.smsCodes.put(phone, String.valueOf(code));
		Map<String, Object> answer = ok("验证码已发送");
		if (forAccount) {
			answer.put("username", owner.phone);
		}
		return answer;
	}

	private static Map<String, Object> register(LenderState state, String phone, String password, String referrer, String code) {
		if (phone == null || !state.smsCodes.containsKey(phone)) {
			return fail("请先获取手机验证码");
		}
		if (!state.smsCodes.get(phone).equals(code)) {
			return fail("验证码错误");
		}
		if (state.userByPhone(phone) != null) {
			return fail("该手机号已注册");
		}
		if (password == null || password.length() == 0) {
			return fail("请输入密码");
		}
		LenderState.User user = state.addUser(phone, password);
		Map<String, Object> answer = ok("注册成功");
		if (referrer != null && state.userByPhone(referrer) != null) {
			// 分享文案承诺：填写推荐人手机号注册送200元
			user.referrer = referrer;
			user.credit(REFERRAL_BONUS);
			user.reward += REFERRAL_BONUS;
			answer.put("msg", "注册成功，获得" + money(REFERRAL_BONUS) + "元红包");
		}
		answer.put("user_id", user.uid);
		return answer;
	}

	private static Map<String, Object> login(LenderState state, String phone, String password) {
		LenderState.User user = state.userByPhone(phone);
		if (user == null || !user.password.equals(password)) {
			return fail("账号或密码错误");
		}
		Map<String, Object> answer = ok("登录成功");
		putUser(answer, user);
		return answer;
	}

	private static Map<String, Object> resetPassword(LenderState state, String phone, String password, String code) {
		LenderState.User user = state.userByPhone(phone);
		if (user == null) {
			return fail("该账号不存在");
		}
		if (!sentTo(state, user, code)) {
			return fail("验证码错误");
		}
		if (password == null || password.length() < 6) {
			return fail("密码长度最少为6位");
		}
		user.password = password;
		return ok("登录密码已重置，请用新密码登录");
	}

	/** Stores an image the app posts raw (an avatar, or photos of a certification). */
	private static Map<String, Object> upload(LenderServer server, LenderServer.Call call, LenderState.User user) {
		if (user == null) {
			return fail("请先登录");
		}
		if (call.body.length == 0) {
			return fail("图片为空");
		}
		String typeId = call.params.get("type_id");
		if ("avatar".equals(typeId)) {
			user.avatar = "/uploads/avatar/" + user.uid + ".jpg";
			server.files.put(user.avatar, call.body);
			Map<String, Object> answer = ok("头像上传成功");
			answer.put("avatar", user.avatar);
			return answer;
		}
		if ("25".equals(typeId)) {
			// 身份证照片：同一次提交的两张照片以会话（PHPSESSID）归在一起
			String session = session(call);
			if (session == null || !server.sessions.containsKey(session)) {
				session = "PHPSESSID=" + Long.toHexString(server.state.random.nextLong());
				call.answerHeaders.put("Set-Cookie", session + "; path=/");
				server.sessions.put(session, new ArrayList<byte[]>());
			}
			server.sessions.get(session).add(call.body);
			return ok("照片上传成功");
		}
		if ("26".equals(typeId)) {
			user.morePhotos.add(call.body);
			return ok("资料上传成功");
		}
		return fail("不支持的图片类型：" + typeId);
	}

	/** The upload session the request's Cookie names (null when none or unknown). */
	private static String session(LenderServer.Call call) {
		String cookie = call.headers.get("cookie");
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				if (part.trim().startsWith("PHPSESSID=")) {
					return part.trim();
				}
			}
		}
		return null;
	}

	private static Map<String, Object> home(LenderState state, LenderState.User user) {
		Map<String, Object> answer = ok("");
		answer.put("totalUsers", String.valueOf(state.users.size()));
		answer.put("borrowSuccessNum", String.valueOf(state.successfulBorrowers()));
		answer.put("totalIncome", money(state.totalIncome()));
		List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
		for (String[] banner : Tables.BANNERS) {
			Map<String, Object> image = new LinkedHashMap<String, Object>();
			image.put("fileurl", HOST + banner[0]);
			image.put("url", HOST + banner[1]);
			image.put("webname", banner[2]);
			images.add(image);
		}
		answer.put("adImages", images);
		answer.put("flag", "");
		if (user != null) {
			putUser(answer, user);
		}
		return answer;
	}

	/** The account fields that the home answer, login and the screens read. */
	static void putUser(Map<String, Object> answer, LenderState.User user) {
		answer.put("user_id", user.uid);
		answer.put("username", user.phone);
		answer.put("phone", user.boundPhone);
		answer.put("realname", user.realname);
		answer.put("realname_status", user.realnameStatus);
		answer.put("card_id", user.cardId);
		answer.put("avatar", user.avatar);
		answer.put("balance", money(user.balance));
		answer.put("credit_limit", money(user.creditLimit));
		answer.put("phone_status", user.phoneStatus);
		answer.put("company_status", user.companyStatus);
		answer.put("contact_status", user.contactStatus);
	}

	static Map<String, Object> ok(String msg) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("code", 1);
		answer.put("msg", msg);
		return answer;
	}

	static Map<String, Object> fail(String msg) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("code", 0);
		answer.put("msg", msg);
		return answer;
	}

	static String money(double amount) {
		return String.format("%.2f", amount);
	}
}
