// Stand-in for Heyzap's interstitial ad: nothing is ever available.
package com.heyzap.sdk.ads;

import android.app.Activity;

/**
 * Never has an ad, unlike Heyzap: display only reports onFailedToShow.
 */
public final class InterstitialAd {

	public static HeyzapAds.OnStatusListener statusListener;

	public static boolean isAvailable() {
		return false;
	}

	public static void display(Activity activity) {
		if (statusListener != null) {
			statusListener.onFailedToShow("default");
		}
	}

	public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) {
		statusListener = listener;
	}
}
