/*
 * Bit flags and shared constants used by activities to choose features, read server-side feature
 * switches and name stored preferences. Each FEATURE_ and SERVER_SETTING_FEATURE_ value is meant
 * to be combined with | into an int mask and tested with &.
 */
package com.rennenia.applib.activity;

public interface IActivityConstants {

	@Deprecated
	public static final int FEATURE_GOOGLE_PLUS = 2;
	public static final int FEATURE_IAP = 4;
	public static final int FEATURE_INIT_ADBANNER = 1;
	public static final int FEATURE_RATE_US_ALERT = 16;
	public static final int FEATURE_REMOVE_ADS_ALERT = 12;
	public static final int FEATURE_A4U_ALERT = 32;
	public static final int FEATURE_SERVER_UPDATE_A4U = 64;
	public static final int FEATURE_AUTOMATIC_RECOM = 128;
	public static final int FEATURE_SHOW_EXA_SPLASH = 256;
	public static final int FEATURE_FRONT_A4U_ALERT = 512;
	public static final int FEATURE_SIDEMENU = 1024;
	public static final int FEATURE_IS_PREMIUM_SCREEN = 2048;		

	/**
	 * Server switches form a separate bit set from the FEATURE_ flags, so a value of one group is
	 * never tested against a mask of the other.
	 */
	public static final int SERVER_SETTING_FEATURE_AUTO_RECOM = 1 << 0; // enable/disable AutoRecom feature.	
	public static final int SERVER_SETTING_FEATURE_A4U = 1 << 1; // enables msg and buttons asking for update (settings on server)
	public static final int SERVER_SETTING_FEATURE_FA4U = 1 << 2; // likewise but on front screen of the app
	public static final int SERVER_SETTING_FEATURE_SPLASH = 1 << 3; // enables exa splash
	public static final int SERVER_SETTING_FEATURE_REMOVE_ADS_ALERT = 1 << 4; // enables remove ads alert
	public static final int SERVER_SETTING_FEATURE_RATE_US_ALERT = 1 << 6;
	public static final int SERVER_SETTING_FEATURE_FOR_YOU = 1 << 7; // enables recom for you
	
	public static final int GOOGLE_PLUS_ONE_PLUS_REQUEST_CODE = 986;
	public static final int GOOGLE_PLUS_UNDO_PLUS_REQUEST_CODE = 987;
	
	public static final long DEFAULT_A4U_UPDATE_DELAY = 8640000L;
	
	/**
	 * Shared prefs constants
	 */
	static final String A4U_LAST_UPDATE_TIME = "a4uUptime";
	
	/**
	 * The OR of these eight flags is 4+16+1+32+64+256+512+1024 = 1909; GOOGLE_PLUS,
	 * AUTOMATIC_RECOM and IS_PREMIUM_SCREEN are left off.
	 */
	public static final int DEFAULT_MAINSCREEN_FEATURES = IActivityConstants.FEATURE_IAP | IActivityConstants.FEATURE_RATE_US_ALERT |
			IActivityConstants.FEATURE_INIT_ADBANNER | IActivityConstants.FEATURE_A4U_ALERT |
			IActivityConstants.FEATURE_SERVER_UPDATE_A4U | IActivityConstants.FEATURE_SHOW_EXA_SPLASH |
			IActivityConstants.FEATURE_FRONT_A4U_ALERT | IActivityConstants.FEATURE_SIDEMENU;
	
	
	@Deprecated
	public static final int FEATURE_ALL_FEATURES_ENABLED = ~(IActivityConstants.FEATURE_GOOGLE_PLUS | IActivityConstants.FEATURE_AUTOMATIC_RECOM | IActivityConstants.FEATURE_IS_PREMIUM_SCREEN);
	
	public static final String INTERSTITIAL_TAG = "APPLIB_INTERSTITIAL_TRIGGER";
	
}
