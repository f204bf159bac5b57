package com.example.pridetro;

import android.os.Environment;

/**
 * Shared string keys and fixed values: tab tags, preference keys for cached home and account
 * fields, the string codes for certification status, and external-storage paths. The three
 * certification booleans are mutable statics, so any code in the process can change them.
 */
public class Constant {
	
	public static final String FUN_TAP_HOME = "home";
	public static final String FUN_TAP_ACCOUNT = "account";
	public static final String FUN_TAP_MORE = "more";
	
    public static boolean CERTIFY_IDENTITY = false;
    public static boolean CERTIFY_CONTACT = false;
    public static boolean CERTIFY_COMPANY = false;
    
	public static final String HOME_totalUsers = "totalUsers";
	public static final String HOME_borrowSuccessNum = "borrowSuccessNum";
	public static final String HOME_totalIncome = "totalIncome";
	
	public static final String ACCOUNT_uid = "account_uid";
	public static final String AVATAR = "sukedai/avatar";//用户头像
	public static final String ACCOUNT_avatar = "avatar";//用户头像
	public static final String ACCOUNT_username = "username";//用户名
	/**
	 * ActivityAccountInfoAuthPhone saves the verified number under this key.
	 */
	public static final String ACCOUNT_phone = "phone";//手机号码
	public static final String ACCOUNT_phone_status = "phone_status";//手机号码认证状态
	public static final String ACCOUNT_company_status = "company_status";//公司认证状态
	public static final String ACCOUNT_contact_status = "contact_status";//联系人认证状态
	public static final String ACCOUNT_realname = "realname";//真实姓名
	public static final String ACCOUNT_card_id = "card_id";//身份证
	public static final String ACCOUNT_realname_status = "realname_status";//真实姓名认证状态
	public static final String ACCOUNT_credit_limit = "credit_limit";//额度
	public static final String ACCOUNT_balance = "balance";//资金
	
	/**
	 * Status codes are kept as text, so they only match statuses handled as strings; String.equals
	 * against an Integer 1 is false.
	 */
	public static final String VALUE_PHONE_STATUS_OK = "1";//认证成功
	public static final String VALUE_PHONE_STATUS_FAIL = "0";//认证未通过或者认证未进行
	public static final String VALUE_REALNAME_STATUS_OK = "1";//认证成功
	public static final String VALUE_REALNAME_STATUS_COMMIT = "10";//已提交，审核中
	public static final String VALUE_REALNAME_STATUS_FAIL = "0";//尚未认证或者失败
	
	/**
	 * Evaluated once when the class is first loaded, and ends in a slash so a file name can be
	 * appended directly.
	 */
	public static final String CACHE_IMG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/sukedai/img/"; 
	/**
	 * A single fixed file path rather than a directory.
	 */
	public static final String CAMERA_TEMP_FILE = Environment.getExternalStorageDirectory().getAbsolutePath()+"/sukedai/temp.jpg";
}
