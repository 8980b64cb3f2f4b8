/*
 * Stores three purchase flags as booleans in a private shared-preferences file named
 * applib_settings, which the billing tests also read directly by these key names. Only the
 * ad-block flag has a reader here, and it yields false while never written. Each setter uses
 * commit, which writes synchronously before returning.
 */
package com.rennenia.applib.logic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The applib's purchase flags, kept in its own shared preferences.
 */
public class Settings {

	private static final String PREFS_NAME = "applib_settings";
	public static final String AD_BLOCKED = "adBlocked";
	public static final String PREMIUM_VERSION = "premiumVersion";
	public static final String PREMIUM_VERSION_PROMO = "premiumVersionPromo";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean isAdBlocked(Context context) {
		return getPreferences(context).getBoolean(AD_BLOCKED, false);
	}

	public static void setAdBlocked(Context context, boolean value) {
		getPreferences(context).edit().putBoolean(AD_BLOCKED, value).commit();
	}

	public static void setPremiumVersion(Context context, boolean value) {
		getPreferences(context).edit().putBoolean(PREMIUM_VERSION, value).commit();
	}

	public static void setPremiumVersionPromo(Context context, boolean value) {
		getPreferences(context).edit().putBoolean(PREMIUM_VERSION_PROMO, value).commit();
	}
}
