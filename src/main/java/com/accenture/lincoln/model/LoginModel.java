/*
 * Answers login-state questions from the login data held in AppData, builds an unsigned JWT-style
 * assertion string, and keeps per-user failed-login counters in PersistentStore to lock an account
 * for a while. Every method is static, so all state lives in AppData's data object and in the
 * persistent store. checkAccountLocked reads the counters written by the save methods and clears
 * them once the lock has run out.
 */
package com.accenture.lincoln.model;

import android.text.TextUtils;
import android.util.Base64;

import com.accenture.lincoln.common.Logger;
import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.DataInterface;
import com.accenture.lincoln.data.LoginData;
import com.accenture.lincoln.util.Util;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;

public class LoginModel {
	
	private static final String LoginFailCountKey = "LOGIN_FAIL_COUNT_ID";
	private static final String LoginFailDateKey = "LOGIN_FAIL_DATE_ID";
	
	/**
	 * Returns null when there is no login data or no login bean; otherwise the bean's token, which
	 * may itself be null.
	 */
	public static String getAuthToken(){
		String authToken = null;
		if (AppData.getInstance().getData().getLoginData() != null && AppData.getInstance().getData().getLoginData().getLoginBean() != null){
			authToken = AppData.getInstance().getData().getLoginData().getLoginBean().getAuthToken();
		}
		return authToken;
	}
	
	public static boolean isLogin(){
		if (AppData.getInstance().getData().getLoginData() != null) {
			return AppData.getInstance().getData().getLoginData().isLogin();
		}
		return false;
	}
	
	/**
	 * Requires the login bean to exist but takes the name from the login data itself.
	 */
	public static String getUserName() {
        String userName = null;
        if (AppData.getInstance().getData().getLoginData() != null && AppData.getInstance().getData().getLoginData().getLoginBean() != null) {
            userName = AppData.getInstance().getData().getLoginData().getUserName();
        }
        return userName;
    }
	
	public static LoginData getLoginData(){
		return AppData.getInstance().getData().getLoginData();
	}
	
	/**
	 * Assumes login data is present. It clears the login flag and calls updateData, then drops the
	 * cached message list so the next user's file is loaded, then cancels the token refresh alarm.
	 */
	public static void doLogout() {
		DataInterface data = AppData.getInstance().getData();
		data.getLoginData().setLogin(false);
		AppData.getInstance().updateData();
		MessageCenterModel.messageLogout();
		Util.cancelRefreshTokenAlarm();
	}
	
	public static void saveLastLoginDate(Date lastLoginDate){
		LoginData loginData = AppData.getInstance().getData().getLoginData();
		loginData.setLastLoginDate(lastLoginDate);
	}

	// SDN token is considered valid for 3 hours after the last login
	public static boolean checkSDNTokenValidity(){
		Date now = new Date();
		// A missing last login date makes getTime throw NullPointerException. 10800000 ms is 3 ×
		// 3600 × 1000, so a login 2 hours 59 minutes ago is valid and one 3 hours ago is not.
		return (now.getTime() - getLoginData().getLastLoginDate().getTime() < 10800000L);
	}
	
	public static String getAssertion(String plat,
			String sub, String token, String iss,
			String jti, String typ, long tst){
		// Same as the full overload, with no openId claim.
		return getAssertion(plat, sub, token, iss, jti, typ, tst, null);
	}
	
	public static String getAssertion(String plat,
			String sub, String token, String iss,
			String jti, String typ, long tst, String openId){
		
		// Gson turns the header map into {"alg":"none","typ":"JWT"} in some key order. It and the
		// claims are Base64-encoded with NO_WRAP, so neither has line breaks, then joined as
		// header.claims. with an empty third part. getBytes uses the platform default charset.
		Gson gson = new Gson();
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("alg", "none");
		headerMap.put("typ", "JWT");
		String header = gson.toJson(headerMap);
		Logger.debug("getAssertion header = " + header);
		String header64 = Base64.encodeToString(header.getBytes(), Base64.NO_WRAP);
		
		HashMap<String, Object> claims = new HashMap<String, Object>();
		claims.put("plat", plat);
		claims.put("sub", sub);
		claims.put("token", token);
		claims.put("iss", iss);
		claims.put("jti", jti);
		claims.put("typ", typ);
		claims.put("tst", tst);
		// A null or empty openId leaves the claim out entirely rather than sending an empty value.
		if (!TextUtils.isEmpty(openId))
			claims.put("openId", openId);
		Logger.debug("getAssertion claims built");
		String claims64 = Base64.encodeToString(gson.toJson(claims).getBytes(), Base64.NO_WRAP);
		return header64 + "." + claims64 + ".";
	}
	
	public static int getLogin400ErrorCount(String userName) {
		int retNum = -1;
		if(userName != null){
			PersistentStore ps = new PersistentStore(AppData.getInstance());
			// The key is built by replacing "ID" in the constant with the user name, so user "bob"
			// reads "LOGIN_FAIL_COUNT_bob". A null user gives -1 without touching the store.
			retNum = ps.getInt(LoginFailCountKey.replace("ID", userName));
		}
		return retNum;
	}
	
	public static long getLogin400ErrorDate(String userName) {
		long retLong = -1;
		if(userName != null){
			PersistentStore ps = new PersistentStore(AppData.getInstance());
			retLong = ps.getLong(LoginFailDateKey.replace("ID", userName));
		}
		return retLong;
	}
	
	public static void saveLogin400ErrorCount(String userName,int count){
		if(userName != null){
			PersistentStore ps = new PersistentStore(AppData.getInstance());
			ps.saveToPersistence(LoginFailCountKey.replace("ID", userName), count);
		}
	}
	
	public static void saveLogin400ErrorDate(String userName,long date){
		if(userName != null){
			PersistentStore ps = new PersistentStore(AppData.getInstance());
			ps.saveToPersistence(LoginFailDateKey.replace("ID", userName), date);
		}
	}
	
	/**
	 * Removes both the count and the date so the next failure starts a fresh count.
	 */
	public static void resetLogin400ErrorCount(String userName){
		if(userName != null){
			PersistentStore ps = new PersistentStore(AppData.getInstance());
			ps.removeFromPersistence(LoginFailCountKey.replace("ID", userName));
			ps.removeFromPersistence(LoginFailDateKey.replace("ID", userName));
		}
	}
	
	// Locked after 8 failures, for 5 minutes from the last failure
	public static boolean checkAccountLocked(String userName){
		boolean isLocked = false;
		// Example with 8 failures and the last one 2 minutes ago: delay = 120000 − 300000 =
		// −180000, so the account is locked. At 6 minutes delay is 60000, so the counters are
		// cleared and false is returned.
		if (userName != null && getLogin400ErrorCount(userName) >= 8) {
			long delay = new Date().getTime() - getLogin400ErrorDate(userName) - 300000L;
			if(delay<=0)
				isLocked = true;
			else
				LoginModel.resetLogin400ErrorCount(userName);
		}
		return isLocked;
	}

	
}
