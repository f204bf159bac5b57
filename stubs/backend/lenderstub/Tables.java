/*
 * Backend stand-in: its own plain data tables (seed users and loans, banner list, pages). The real
 * server can't be had; see LenderServer.
 */
package lenderstub;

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

	static void seed(LenderState state) {
		for (String[] row : SEED_USERS) {
			LenderState.User user = state.addUser(row[0], row[1]);
			user.realname = row[2];
			user.realnameStatus = "1";
			user.phoneStatus = "1";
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
