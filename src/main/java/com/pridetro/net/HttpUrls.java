/*
 * Builds the address of each server call the app makes, as static helpers with no state. Most of
 * them join URL_ROOT, one of the endpoint paths and a query string whose type parameter selects
 * the server action. Arguments are concatenated in the order written, so the first parameter
 * always carries the "?" and each later one carries "&". Some helpers add device data from
 * DeviceUtil and PackageUtil. The notice detail uses its own base URL_NOTICE with the id appended.
 */
package com.pridetro.net;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.pridetro.entity.EntityToubiaoAuto;
import com.pridetro.util.DeviceUtil;
import com.pridetro.util.PackageUtil;

/**
 * @description 网络地址汇总
 */
public class HttpUrls {
	/**
	 * The prefix for every relative endpoint path below; URL_NOTICE and the ServerAddress_ page
	 * addresses are complete and do not use it.
	 */
	public static final String URL_ROOT = "https://www.lender.example";
	/**
	 * Ends with "id=", so getNoticeDetail only has to append the notice id.
	 */
	public static final String URL_NOTICE = "http://m.lender.example/notice.php?types=app&id=";

	
	/**
	 * Complete page addresses that are used as they stand and are never joined with URL_ROOT.
	 */
	public static final String ServerAddress_helpcenter = "http://www.lender.example/app/helpcenter.php";// 帮助中心
	public static final String ServerAddress_credithelp = "http://www.lender.example/app/credithelp.php";// 信用贷款咨询
	public static final String ServerAddress_withdraw = "http://www.lender.example/app/withdraw.php";// 提现表示
	public static final String ServerAddress_creditborrowagreement = "http://www.lender.example/app/creditborrowagreement.php";// 信用贷款协议

	/** 用户信息 */
	public static final String SERVERADDR_GET_USERINFO = "/apps_new/getUserInfo.php";
	/** 用户信息 */
	public static final String SERVERADDR_PAYWEBINFO = "/apps_new/payWebInfo.php";
	/** 信用借款、担保借款、手机开户 */
	public static final String SERVERADDR_GET_WEBINFO = "/apps_new/getWebInfo.php";
	/** 消息pushinfo、message、公告 */
	public static final String SERVERADDR_ANDROIDAPI = "/apps_new/android.api.php";

	
	/**
	 * Returns the bare endpoint with no query string; any parameters must come from the caller's
	 * request.
	 */
	public static String getUserInfoURL() {
		return URL_ROOT + SERVERADDR_GET_USERINFO;
	}

	/**@description 获取验证码（认证手机）*/
	public static String getCertifyVerifyCodeUrl(String uid, String phone) {
		// For example, uid "7" and phone "123" give URL_ROOT +
		// "/apps_new/getUserInfo.php?type=yphone&phone=123&uid=7".
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?type=yphone&phone=" + phone + "&uid=" + uid;
	}

	/** 认证手机 */
	public static String getCertifyPhoneUrl(String uid, String phone, String code) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?type=phone_rating&phone=" + phone + "&uid=" + uid + "&code=" + code;
	}

	/** 找回密码发送验证码 */
	public static String getPwdVerifyCodeUrl(String phone) {
		// The getpwd=getpwd pair is the only thing that separates this query from the one
		// getVerifyCodeUrl builds for the same phone.
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?type=yphone&getpwd=getpwd" + "&phone=" + phone;
	}

	/** 找回密码提交修改密码（新密码user_pass、验证码code以POST提交） */
	public static String getPwdCommitUrl(String userName) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?type=getpwd&user_name=" + userName;
	}

	/** 余额提现、发送验证码 */
	public static String getVerifyCodeUrl(String phone) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?type=yphone" + "&phone=" + phone;
	}
	
	/** 分享成功后获取信用额度 */
	public static String getShareCreditUrl(String uid) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?type=appshare&uid=" + uid;
	}

	/** 交易密码发送验证码 */
	public static String getVerifyTradeCodeUrl(String phone, String uid) {
		// Builds the same query as getPwdVerifyCodeUrl with uid appended at the end.
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?type=yphone&getpwd=getpwd" + "&phone=" + phone + "&uid=" + uid;
	}

	/** 推荐人資格驗證 */
	public static String getVerifyReffer(String phone) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?type=check_tuijian_phone&phone=" + phone;
	}

	/** 提交注冊（密码user_pass、验证码code以POST提交） */
	public static String getRegisterUrl(Context context, String phone, String tuijianren) {
		// sort=android comes first so that it takes the "?" and every later parameter starts with
		// "&".
		String url = URL_ROOT + SERVERADDR_GET_USERINFO + "?sort=android";
		url += "&android_mac=" + DeviceUtil.getMac(context);
		url += "&phone=" + phone;
		// The tuijianren argument is sent under the parameter name referrer.
		url += "&referrer=" + tuijianren;
		url += "&userfor=android";
		url += "&type=new_reg";
		return url;
	}

	/** 获得登录验证码 */
	public static String getLoginUrl() {
		// This no-argument overload returns the bare endpoint, unlike the two-argument login
		// overload below that builds a full query.
		return URL_ROOT + SERVERADDR_GET_USERINFO;
	}

	/** 提交登录（密码user_pass以POST提交） */
	public static String getLoginUrl(Context context, String name) {
		String url = URL_ROOT + SERVERADDR_GET_USERINFO + "?sort=android";
		url += "&android_mac=" + DeviceUtil.getMac(context);
		url += "&user_name=" + name;
		// The version name comes from PackageUtil, so the server receives the installed app's
		// version with each login.
		url += "&version=" + PackageUtil.getVersionName(context);
		url += "&type=login";
		return url;
	}

	/** 省级地区 */
	public static String getProvinceList(String uid) {
		// The top level is fixed at pid=1 with type getareas, while getCityList sends the caller's
		// pid with type getarea.
		return URL_ROOT + SERVERADDR_GET_WEBINFO + "?uid=" + uid + "&pid=1&type=getareas";
	}

	/** 市级地区 */
	public static String getCityList(String uid, String pid) {
		return URL_ROOT + SERVERADDR_GET_WEBINFO + "?uid=" + uid + "&pid=" + pid + "&type=getarea";
	}

	/** 首页 */
	public static String getHomeUrl(Activity context, String uid, String devicetoken) {
		String url = URL_ROOT + SERVERADDR_GET_USERINFO;
		// deviceid always comes first because it carries the "?"; the optional parameters after it
		// can then be dropped without breaking the query.
		url += "?deviceid=" + DeviceUtil.getDeviceId(context);
		// A null or empty uid drops the uid parameter entirely; devicetoken is handled the same
		// way. For example, uid "" and devicetoken "t" give
		// "?deviceid=D&height=H&width=W&version=V&osversion=N&devicetoken=t&clientos=android&sort=android&type=start_interface".
		url += uid == null || uid.length() <= 0 ? "" : "&uid=" + uid;
		url += "&height=" + DeviceUtil.getScreenH(context);
		url += "&width=" + DeviceUtil.getScreenW(context);
		url += "&version=" + PackageUtil.getVersionName(context);
		// Sends the integer SDK level of the device, not a release name.
		url += "&osversion=" + Build.VERSION.SDK_INT;
		url += devicetoken == null || devicetoken.length() <= 0 ? "" : "&devicetoken=" + devicetoken;
		url += "&clientos=android";
		url += "&sort=android";
		url += "&type=start_interface";
		return url;
	}

	// #########################信用贷款#######################//
	/** 全部借款列表 */
	public static String getCreditListUrl(String uid) {
		// The three list helpers share type new_tender and differ only in their filter parameter
		// (borrow_type2=qi, borrow_type3=2 or borrow_type2=app).
		return URL_ROOT + SERVERADDR_GET_WEBINFO + "?uid=" + uid + "&borrow_type2=qi&type=new_tender";
	}

	// #########################担保贷款#######################//
	/** 抵押贷款借款列表 */
	public static String getMortgageListUrl(String uid) {
		return URL_ROOT + SERVERADDR_GET_WEBINFO + "?uid=" + uid + "&borrow_type3=2&type=new_tender";
	}

	// #########################手机开户#######################//
	/** 借款列表 （包括立即开户） */
	public static String getPhoneCreditCardListUrl(String uid) {
		return URL_ROOT + SERVERADDR_GET_WEBINFO + "?uid=" + uid + "&borrow_type2=app&type=new_tender";
	}

	/** 投资详情 */
	public static String getTouziDetailUrl(String nid) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?nid=" + nid + "&type=brodetail";
	}

	/** 投标提交（交易密码paypassword以POST提交） */
	public static String getToubiaoCommitUrl(String uid, String nid, String money) {
		// The nid argument is sent as borrow_nid; the trade password does not appear in this
		// query.
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?type=invest" + "&uid=" + uid + "&borrow_nid=" + nid + "&money=" + money;
	}

	// #########################我要借款#######################//
	/** 提交借款 */
	public static String getBorrowUrl(String uid, String period, String account, String desc, String useto, String bType, String pid, String cid) {
		// Query names differ from the argument names: bType becomes borrowtype, pid becomes
		// province, cid becomes city, desc becomes borrow_zqzrdb and useto becomes borrow_jkyt.
		String url = URL_ROOT + SERVERADDR_GET_USERINFO;
		url += "?uid=" + uid;
		url += "&borrowtype=" + bType;
		url += "&city=" + cid;
		url += "&province=" + pid;
		url += "&borrow_period=" + period;
		url += "&account=" + account;
		url += "&borrow_zqzrdb=" + desc;
		url += "&borrow_jkyt=" + useto;
		url += "&type=borrowAdd";
		return url;
	}
	
	/** 借款人还款流程 */
	public static String getBorrowRepayUrl(String uid, String id, String borrow_nid) {
		// Produces the same parameters as getRepayUrl, with type first instead of uid.
		String url = URL_ROOT + SERVERADDR_GET_USERINFO + "?type=repay";
		url += "&uid=" + uid;
		url += "&id=" + id;
		url += "&borrow_nid=" + borrow_nid;
		return url;
	}

	/** 获取省份 */
	public static String getBorrowProvinceUrl(String uid) {
		String url = URL_ROOT + SERVERADDR_GET_USERINFO;
		url += "?uid=" + uid;
		url += "&type=getBorrowAreas";
		return url;
	}

	/** 获取城市 */
	public static String getBorrowCityUrl(String uid, String pid) {
		// Uses type getcarea on the user-info endpoint; getCitys sends the same type to the
		// web-info endpoint.
		String url = URL_ROOT + SERVERADDR_GET_USERINFO;
		url += "?uid=" + uid;
		url += "&pid=" + pid;
		url += "&type=getcarea";
		return url;
	}

	// #########################俱乐部#######################//
	/** 俱乐部 */
	public static String getVisaUrl(String uid) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?uid=" + uid + "&type=new_needmoney";
	}

	/** 交投资管端自动投标排名 */
	public static String getToubiaoSort(String uid) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?uid=" + uid + "&type=autopm";
	}

	/** 自动投标设置详情 */
	public static String getToubiaoAutoUrl(String uid) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?uid=" + uid + "&type=newautodetail";
	}

	/** 保存自动投标设置 */
	public static String getToubiaoAutoSaveUrl(String uid, EntityToubiaoAuto auto) {
		// Every field of auto is read directly, so auto must not be null; a null field is written
		// as the text "null".
		String url = URL_ROOT + SERVERADDR_GET_USERINFO;
		url += "?uid=" + uid;
		url += "&id=" + auto.id;
		url += "&status=" + auto.status;
		url += "&vouch_status=" + auto.vouch_status;
		url += "&account_min=" + auto.account_min;
		url += "&credit_status=" + auto.credit_status;
		url += "&app_status=" + auto.app_status;
		url += "&timelimit_month_last=" + auto.timelimit_month_last;
		url += "&apr_first=" + auto.apr_first;
		url += "&apr_last=" + auto.apr_last;
		url += "&tender_account=" + auto.tender_account;
		url += "&timelimit_month_first=" + auto.timelimit_month_first;
		url += "&type=newautoupd";
		return url;
	}

	// #########################资产明细#######################//
	/** 资产明细 */
	public static String getVisaVisa(String uid, String type) {
		// The caller supplies the type, so this single helper serves several kinds of statement.
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?uid=" + uid + "&apply=apply" + "&type=" + type;
	}
	
	/** 提现手续费说明 */
	public static String getVisaWithdrawal(String uid) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?uid=" + uid + "&type=needbefore";
	}
	
	/** 立即借款 */
	public static String getBorrowNow(String uid, String money, String period) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?uid=" + uid + "&account=" + money + "&borrow_period=" + period + "&type=needmoney";
	}
	
	/** 获取工作单位、收入、紧急联系人 */
	public static String getCertifyCompany() {
		// Bare endpoint, the same address that getCertifyContact() and getUserInfoURL() return.
		return URL_ROOT + SERVERADDR_GET_USERINFO;
	}

	/** 提交单位、收入、紧急联系人认证 */
	public static String getCertifyContact(String uid, String name1, String relation1, String phone1, String name2, String relation2, String phone2, String name3, String phone3,
			String name4, String phone4, String name5, String phone5, String name6, String phone6) {
		String url = URL_ROOT + SERVERADDR_GET_USERINFO;
		url += "?uid=" + uid;
		url += "&type=new_add_contacts";
		// The slots are shifted by one: contact 1 goes to relation2, linkman2 and phone2, and
		// contact 6 goes to linkman7 and phone7; only the first two contacts send a relation.
		url += "&relation2=" + relation1;
		url += "&linkman2=" + name1;
		url += "&phone2=" + phone1;
		url += "&relation3=" + relation2;
		url += "&linkman3=" + name2;
		url += "&phone3=" + phone2;
		// Contacts 3 to 6 send only a name and a phone, for example name3 and phone3 as linkman4
		// and phone4.
		url += "&linkman4=" + name3;
		url += "&phone4=" + phone3;
		url += "&linkman5=" + name4;
		url += "&phone5=" + phone4;
		url += "&linkman6=" + name5;
		url += "&phone6=" + phone5;
		url += "&linkman7=" + name6;
		url += "&phone7=" + phone6;
		return url;
	}

	/** 获取工作单位、收入、紧急联系人 */
	public static String getCertifyContact() {
		return URL_ROOT + SERVERADDR_GET_USERINFO;
	}
	
	public static String getRepayUrl(String uid, String id, String nid) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?uid=" + uid + "&type=repay" + "&id=" + id + "&borrow_nid=" + nid;
	}

	/** 俱乐部提交 */
	public static String getCommitInfo(String uid, String amount) {
		// Builds the same query as getCommitCreditAplly: uid, then type=app_amount, then amount.
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?uid=" + uid + "&type=app_amount" + "&amount=" + amount;
	}

	/** 获取资产明细URL */
	public static String getFundsDetail(String uid) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?uid=" + uid + "&type=moneyDetails";
	}

	// #########################提现#######################//
	/**@description 提现（交易密码paypwd以POST提交）*/
	public static String getWithdrawUrl(String uid, String money) {
		String url = URL_ROOT + SERVERADDR_GET_USERINFO;
		url += "?uid=" + uid;
		url += "&money=" + money;
		url += "&type=new_cash";
		return url;
	}

	/** 获取银行信息 */
	public static String getBankInfoUrl(String uid) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?uid=" + uid + "&type=get_accountBankInfo";
	}

	/** 设置银行、获取地市 */
	public static String getBankSetUrl() {
		// Bare pay endpoint with no query string; every other helper in this class uses either the
		// user-info or the web-info path.
		return URL_ROOT + SERVERADDR_PAYWEBINFO;
	}

	/** 设置银行 */
	public static String getBankSetUrl(String uid, String branch, String acc_num, String pId, String cId, String bank) {
		// type comes first here, so uid and the bank fields that follow all start with "&".
		String url = URL_ROOT + SERVERADDR_PAYWEBINFO + "?type=add_usersbank";
		url += "&uid=" + uid;
		url += "&branch=" + branch;
		url += "&acc_num=" + acc_num;
		url += "&province=" + pId;
		url += "&city=" + cId;
		url += "&bank=" + bank;
		return url;
	}


	// #########################账户总览#######################//
	/** 累计投资详情 */
	public static String getAccountTouziHuizong(String uid) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?uid=" + uid + "&type=newtender";
	}

	/** 回收中投资详情 */
	public static String getAccountTouziHuishouzhong(String uid) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?uid=" + uid + "&type=waitpro";
	}

	/** 债权转让 */
	public static String getAccountTouziZhaobiaozhong(String uid) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?uid=" + uid + "&type=tenderbro";
	}

	/** 自动投标 */
	public static String getAccountTouziAutoToubiao(String uid) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?uid=" + uid + "&type=newtenderlist";
	}

	/** 借款记录 */
	public static String getAccountBorrowRecord(String uid) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?uid=" + uid + "&type=newborrow";
	}

	/** 还款中资金详情 */
	public static String getAccountBorrowHuankuanzhong(String uid) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?uid=" + uid + "&type=newsuccessrep";
	}

	/** 招标中资金 */
	public static String getAccountBorrowZhaobiaozhong(String uid) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?uid=" + uid + "&type=newborrowrep";
	}
	
	// #########################我的资料#######################//
	/** 联系人 */
	public static String getContactinfo(String uid) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?uid=" + uid + "&type=get_contacts";
	}

	/** 公司 */
	public static String getCompanyinfo(String uid) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?uid=" + uid + "&type=get_company";
	}

	/** 身份验证提交认证 */
	public static String getCertifyIndentity(String uid, String city1, String realName, String cardId, String city, String province) {
		// city1 is sent as live_city1, next to live_city and live_province.
		return URL_ROOT + SERVERADDR_GET_WEBINFO + "?uid=" + uid + "&type=new_realname" + "&live_city1=" + city1 + "&realname=" + realName + "&card_id=" + cardId + "&live_city="
				+ city + "&live_province=" + province;
	}

	/** 初始化网页、默认省参数 */
	public static String getCertifyIndentity() {
		return URL_ROOT + SERVERADDR_GET_WEBINFO;
	}

	// #########################信用额度申请#######################//
	/** 信用额度申请提交 */
	public static String getCommitCreditAplly(String uid, String amount) {
		String url = URL_ROOT + SERVERADDR_GET_USERINFO;
		url += "?uid=" + uid;
		url += "&type=app_amount";
		url += "&amount=" + amount;
		return url;
	}

	// #########################地区#######################//
    /** 省级地区、市级地区 */
	public static String getAreas(String uid, String pid) {
		// Uses the same type as getProvinceList, but with the caller's pid in place of the fixed
		// 1.
		return URL_ROOT + SERVERADDR_GET_WEBINFO + "?uid=" + uid + "&type=getareas" + "&pid=" + pid;
	}

	/** 市级 */
	public static String getCitys(String uid, String pid) {
		String url = URL_ROOT + SERVERADDR_GET_WEBINFO;
		url += "?uid=" + uid;
		url += "&type=getcarea";
		url += "&pid=" + pid;
		return url;
	}
	// #########################修改密码#######################//
	/**@description 修改密码（oldpwd、newpwd以POST提交）*/
	public static String getUpdataPwdUrl(String uid, String uptype) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?type=updpwd&uid=" + uid + "&updtype=" + uptype;
	}

	/**@description 获取交易密码（新交易密码pay_pass、验证码code以POST提交）*/
	public static String getGetPayPwdUrl(String uid, String cardId) {
		return URL_ROOT + SERVERADDR_GET_USERINFO + "?type=getpaypwd&uid=" + uid + "&card_id=" + cardId;
	}

	/**@description 上传图片*/
	public static String getUploadImageUrl(String uid, String typeId) {
		return URL_ROOT + SERVERADDR_GET_WEBINFO + "?type=new_uploads&type_id=" + typeId + "&uid=" + uid;
	}

	// #########################消息#######################//
	/**@description 公告、站内信（消息）*/
	public static String getMessages(String uid) {
		// getMessages and getNotice share the web-info endpoint and differ only in type (message
		// or newlist).
		return URL_ROOT + SERVERADDR_GET_WEBINFO + "?uid=" + uid + "&type=message";
	}
	
	public static String getNotice(String uid) {
		return URL_ROOT + SERVERADDR_GET_WEBINFO + "?uid=" + uid + "&type=newlist";
	}
	
	public static String getNoticeDetail(String id) {
		// For example, id "15" gives URL_NOTICE followed by 15.
		return URL_NOTICE + id;
	}
	
}
