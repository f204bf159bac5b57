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
			return register(state, params.get("phone"), params.get("user_pass"), params.get("referrer"));
		case "login":
			return login(state, params.get("user_name"), params.get("user_pass"));
		case "getpwd":
			return resetPassword(state, params.get("user_name"), params.get("user_pass"));
		case "new_uploads":
			return upload(server, call, user);
		default:
			return fail("未知请求：" + type);
		}
	}

	/** Sends an SMS code: the app checks the typed code against the one it gets back in `code`. */
	private static Map<String, Object> smsCode(LenderState state, String phone, boolean forAccount, LenderState.User user) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return fail("手机号码格式不正确");
		}
		LenderState.User owner = state.userByPhone(phone);
		if (forAccount && owner == null) {
			return fail("该手机号未注册");
		}
		if (!forAccount && owner != null && owner != user) {
			return fail("该手机号已注册");
		}
		int code = 1000 + state.random.nextInt(9000);
		state.smsCodes.put(phone, String.valueOf(code));
		Map<String, Object> answer = fail("验证码已发送");
		answer.put("code", code);
		if (forAccount) {
			answer.put("username", owner.phone);
		}
		return answer;
	}

	private static Map<String, Object> register(LenderState state, String phone, String password, String referrer) {
		if (phone == null || !state.smsCodes.containsKey(phone)) {
			return fail("请先获取手机验证码");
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
			user.balance += REFERRAL_BONUS;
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

	private static Map<String, Object> resetPassword(LenderState state, String phone, String password) {
		LenderState.User user = state.userByPhone(phone);
		if (user == null) {
			return fail("该账号不存在");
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
		return fail("不支持的图片类型：" + typeId);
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
