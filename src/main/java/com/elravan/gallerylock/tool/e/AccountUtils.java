package com.elravan.gallerylock.tool.e;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.util.regex.Pattern;

public class AccountUtils {

	/**
	 * base64加密
	 */
	public static String encodeBase64(String src) {
		// Returns null when encoding fails, including a null src.
		String encodeString = null;
		try {
			encodeString = Base64.encodeToString(src.getBytes("utf-8"),
					Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encodeString;
	}

	/**
	 * 判断设备上是已绑定email
	 * @param email 原始email，比较前先做base64加密
	 */
	public static boolean hasMatchingAccount(Context context, String email) {
		// Only the part before "@" of each well-formed account name is compared, against the
		// encoded form of the whole email.
		Account[] accounts = AccountManager.get(context).getAccounts();
		if (accounts == null) {
			return false;
		}
		email = encodeBase64(email);
		// A null or empty encoding never matches any account.
		if (TextUtils.isEmpty(email)) {
			return false;
		}
		for (Account account : accounts) {
			String name = account.name;
			if (isValidEmail(name)) {
				if (TextUtils.equals(name.substring(0, name.indexOf("@")),
						email)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 判断邮箱合法性
	 */
	public static boolean isValidEmail(String strEmail) {
		// Requires a top-level domain of at least two letters. A null input throws inside the try
		// and yields false.
		String strPattern = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		try {
			return Pattern.compile(strPattern).matcher(strEmail).matches();
		} catch (Exception ex) {

		}
		return false;
	}

}
