package com.CalteLor.BatteryBooster.util;

public final class AppUtil {

	// Called once a tweet is posted; the caller records the share credit itself.
	public static void onTweetPosted() {
		Prefs.debugLog();
	}
}
