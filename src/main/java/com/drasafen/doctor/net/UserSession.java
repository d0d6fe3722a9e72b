/*
 * Static session helpers around HttpHelper and DataCache. login and sendVerifyCode wrap their
 * fields in an {"o", "p"} request and post it. The login reply is persisted in the "user_info"
 * cache under "after_login" and loaded back into the static loginInfo by restoreLoginInfo, while a
 * separate profile lives in the default cache under the key "user_info". saveLoginInfo writes only
 * to disk, so loginInfo stays unchanged until restoreLoginInfo is called.
 */
package com.drasafen.doctor.net;

import android.content.Context;

import com.drasafen.doctor.data.Constants.AppConfig;
import com.drasafen.doctor.data.DataCache;
import com.drasafen.doctor.data.HttpHelper;

import org.json.JSONObject;

/**
 * 维护用户表现层和数据层之间的逻辑绑定
 */

public class UserSession {
	
	/**
	 * Set only by restoreLoginInfo and cleared by logout.
	 */
	public static JSONObject loginInfo = null; 					//登录缓存：存储用户信息
	private static String token = null;
	
	/**
	 * Returns null only when building or sending the request throws; otherwise it returns whatever
	 * HttpHelper gives back, unchecked.
	 */
	public static JSONObject login(String op, String user, String pw, String device_type, String device_token) {
		JSONObject ret = new JSONObject();
		JSONObject req = new JSONObject();
		JSONObject pr = new JSONObject();
		try {
			pr.put("doctor_phone", user);
			pr.put("password", pw);
			pr.put("device_type", device_type);
			pr.put("device_token", device_token);
			req.put("o", op);
			req.put("p", pr); 
			ret = HttpHelper.request(req);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return ret;
	}

	/**
	 * Only the persisted login entry and the static fields are cleared; the profile saved by
	 * saveUserInfo stays in the default cache.
	 */
	public static void logout(Context context) {
		DataCache.openNamed(context, "user_info").remove("after_login");
		loginInfo = null;
		token = null;
	}
	
	/**
	 * @param context
	 * @param usinfo:包含登陆信息的user信息
	 */
	public static void saveLoginInfo(Context context, JSONObject usinfo) {
		DataCache.openNamed(context, "user_info").putJson("after_login", usinfo);
	}
	
	/**
	 * @param context
	 * @return 登陆时保存的基本信息
	 */
	public static JSONObject loadLoginInfo(Context context) {
		return DataCache.openNamed(context, "user_info").getAsJSONObject("after_login");
	}
	
	/**
	 * True only when a stored value exists, has not expired and parses as JSON.
	 */
	public static boolean restoreLoginInfo(Context context) {
		loginInfo = loadLoginInfo(context);
		return loginInfo != null;
	}
	
	public static void saveUserInfo(JSONObject userInfo, Context context) {
		// A null or empty object is not written, so an earlier saved profile is kept.
		if(userInfo != null && userInfo.length() > 0){
			DataCache.openDefault(context).putJson("user_info", userInfo);
		}
	}
	
	public static JSONObject getUserInfo(Context context) {
		return DataCache.openDefault(context).getAsJSONObject("user_info");
	}
	/**
	 * @param tel 请求验证码的手机号
	 * @param condition 请求验证码的条件
	 */
	public static boolean sendVerifyCode(String tel, String condition) {
		JSONObject ret = null; 
		JSONObject req = new JSONObject();
		JSONObject pr = new JSONObject();
		try {
			pr.put("hsp_id", AppConfig.hospitalId);
			pr.put("user_phone", tel);
			pr.put("do", condition);
			req.put("o", "account.verifycode");
			req.put("p", pr);
			req.put("version", "2.0");
			ret = HttpHelper.request(req);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return ret != null;
	}

	

}
