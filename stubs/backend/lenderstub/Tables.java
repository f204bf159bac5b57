/*
 * Backend stand-in: its own plain data tables (seed users and loans, banner list, pages). The real
 * server can't be had; see LenderServer.
 */
package lenderstub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Tables {

	/** Banner images (served from stubs/backend/images) and the page a tap opens. */
	static final List<String[]> BANNERS = Arrays.asList(
			new String[] { "/images/banner1.png", "/app/banner1.php", "新手投资指南" },
			new String[] { "/images/banner2.png", "/app/banner2.php", "手机信用卡上线" },
			new String[] { "/images/banner3.png", "/app/banner3.php", "推荐好友送红包" });

	/** Borrowers whose loans are on offer from the start: phone, password, real name. */
	private static final String[][] SEED_USERS = {
			{ "13900000001", "seed01", "王建国" },
			{ "13900000002", "seed02", "李华" },
			{ "13900000003", "seed03", "陈明" } };

	/** Loans on offer from the start: borrower (index in SEED_USERS), kind, name, amount, rate, months, award, purpose. */
	private static final Object[][] SEED_LOANS = {
			{ 0, "qi", "企业流动资金周转", 50000, 12.0, 3, 1.0, "采购原材料" },
			{ 1, "qi", "扩大生产设备采购", 80000, 13.5, 6, 0.5, "购买生产设备" },
			{ 2, "che", "车辆抵押短期周转", 30000, 11.0, 2, 0.0, "个人经营周转" },
			{ 0, "fang", "房产抵押经营贷款", 200000, 10.0, 12, 0.5, "店面扩张" },
			{ 1, "app", "手机信用卡借款", 3000, 18.0, 1, 0.0, "日常消费" } };

	/** Loan kinds: code, name (tit), 资产状况, 风险保障措施, product name, yearly rate of a loan applied for. */
	static final String[][] KINDS = {
			{ "qi", "企", "企业经营正常，有稳定收入", "逾期由借款企业承担罚息，平台催收", "企业贷款", "12" },
			{ "ge", "个", "个人收入稳定", "逾期由借款人承担罚息，平台催收", "个人贷款", "13" },
			{ "che", "车", "车辆已办理抵押登记", "车辆抵押担保，逾期处置抵押物", "汽车贷款", "11" },
			{ "fang", "房", "房产已办理抵押登记", "房产抵押担保，逾期处置抵押物", "房产贷款", "10" },
			{ "xin", "信", "信用良好", "逾期由借款人承担罚息，平台催收", "信用贷款", "14" },
			{ "app", "手机", "手机信用卡认证用户", "逾期影响信用额度，平台催收", "手机信用卡借款", "24" } };

	/** 手机信用卡: credit granted on application, and more with the 更多信息 material. */
	static final double CARD_CREDIT = 3000;
	static final double CARD_MORE_CREDIT = 2000;
	/** Credit earned by a share of the card. */
	static final double SHARE_CREDIT = 100;
	/** A card borrow: least amount, months at most, fee a month and deposit (shares of the amount). */
	static final double CARD_BORROW_MIN = 300;
	static final int CARD_BORROW_MONTHS = 3;
	static final double CARD_FEE = 0.02;
	static final double CARD_DEPOSIT = 0.1;

	/** Banks, in the order of the app's arry_banks (it sends position + 1). */
	static final String[] BANKS = { "中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行", "招商银行", "中国邮政储蓄银行" };

	/** 系统公告: title, content, date. */
	static final String[][] NOTICES = {
			{ "平台上线公告", "平台正式上线，欢迎注册体验。", "2014-06-01" },
			{ "手机信用卡功能开通", "完成手机、身份、单位和联系人认证即可申请手机信用卡。", "2014-07-15" },
			{ "推荐好友送红包", "好友注册时填写您的手机号为推荐人，双方均可获得红包。", "2014-08-20" } };

	/** Provinces (id, name) and, after each, its cities. */
	static final String[][][] AREAS = {
			{ { "11", "北京市" }, { "1101", "东城区" }, { "1102", "西城区" }, { "1105", "朝阳区" } },
			{ { "31", "上海市" }, { "3101", "黄浦区" }, { "3115", "浦东新区" } },
			{ { "44", "广东省" }, { "4401", "广州市" }, { "4403", "深圳市" }, { "4404", "珠海市" } },
			{ { "33", "浙江省" }, { "3301", "杭州市" }, { "3302", "宁波市" } } };

	/** The name of a province or city id ("" when unknown). */
	static String areaName(String id) {
		for (String[][] province : AREAS) {
			for (String[] area : province) {
				if (area[0].equals(id)) {
					return area[1];
				}
			}
		}
		return "";
	}

	static String[] kind(String code) {
		for (String[] kind : KINDS) {
			if (kind[0].equals(code)) {
				return kind;
			}
		}
		return KINDS[4];
	}

	static void seed(LenderState state) {
		List<LenderState.User> users = new ArrayList<LenderState.User>();
		for (String[] row : SEED_USERS) {
			LenderState.User user = state.addUser(row[0], row[1]);
			user.realname = row[2];
			user.realnameStatus = "1";
			user.phoneStatus = "1";
			user.boundPhone = user.phone;
			users.add(user);
		}
		// 历史记录：一笔已满标的借款，第一期已还
		LenderState.User investor = users.get(2);
		investor.balance = 20000;
		LenderState.Loan done = state.addLoan(users.get(1), "qi", "门店装修借款", 10000, 12.0, 3);
		done.use = "门店装修";
		state.bid(investor, done, 10000, false);
		state.repay(state.instalments.get(0));
		for (Object[] row : SEED_LOANS) {
			LenderState.Loan loan = state.addLoan(users.get((Integer) row[0]), (String) row[1], (String) row[2],
					(Integer) row[3], (Double) row[4], (Integer) row[5]);
			loan.award = (Double) row[6];
			loan.use = (String) row[7];
		}
	}

	/** The stand-in's web pages (banner targets, help pages), by path. */
	static String page(String path) {
		for (String[] banner : BANNERS) {
			if (banner[1].equals(path)) {
				return html(banner[2], banner[2] + "：详情请咨询客服。");
			}
		}
		return null;
	}

	private static String html(String title, String text) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3><p>" + text + "</p></body></html>";
	}
}
