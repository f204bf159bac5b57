/*
 * Backend stand-in: the answer to each `type` the app sends, worked out on LenderState. The real
 * server can't be had; see LenderServer.
 */
package lenderstub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Requests {

	static final String HOST = "http://www.lender.example";

	static Map<String, Object> answer(LenderServer server, LenderServer.Call call) {
		LenderState state = server.state;
		Map<String, String> params = call.params;
		String type = params.get("type");
		LenderState.User user = state.userById(params.get("uid"));
		if ("start_interface".equals(type)) {
			return home(state, user);
		}
		return fail("未知请求：" + type);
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
		answer.put("phone", user.phone);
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
