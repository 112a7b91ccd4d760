/*
 * Reads two ad switches from the private "ad_config" preferences; each defaults to true, so both
 * stay on until something stores false under its key.
 */
package com.example.servicejar;

import android.content.Context;

/**
 * 广告开关，默认打开
 */
public class AdConfig {
	private static final String PREFS = "ad_config";

	public static boolean isPushAdEnable(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("push_ad_enable", true);
	}

	public static boolean isInstallNotiEnable(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("install_noti_enable", true);
	}
}
