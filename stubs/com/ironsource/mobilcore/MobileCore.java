// Stand-in for the MobileCore ad SDK: no ads; an interstitial request is answered at once as not ready.
package com.ironsource.mobilcore;

import android.app.Activity;

/**
 * No ad ever shows, unlike MobileCore: showInterstitial answers INTERSTITIAL_NOT_READY at once,
 * while init and the stickee calls do nothing.
 */
public final class MobileCore {

	public enum LOG_TYPE { DEBUG, PRODUCTION }

	public enum AD_UNITS { INTERSTITIAL, STICKEEZ }

	public enum AD_UNIT_SHOW_TRIGGER { APP_EXIT }

	public static AdUnitEventListener adUnitEventListener;

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
	}

	public static void showInterstitial(Activity activity, CallbackResponse callback) {
		if (callback != null) {
			callback.onConfirmation(CallbackResponse.TYPE.INTERSTITIAL_NOT_READY);
		}
	}

	public static void showInterstitial(Activity activity, AD_UNIT_SHOW_TRIGGER trigger, CallbackResponse callback) {
		showInterstitial(activity, callback);
	}

	public static void setAdUnitEventListener(AdUnitEventListener listener) {
		adUnitEventListener = listener;
	}

	public static void showStickee(Activity activity) {
	}

	public static boolean isStickeeShowing() {
		return false;
	}

	public static void hideStickee() {
	}
}
