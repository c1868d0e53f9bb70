// Stand-in for Heyzap's rewarded video ad: nothing is ever available and no reward comes by itself.
package com.heyzap.sdk.ads;

import android.app.Activity;

public final class IncentivizedAd {

	public static HeyzapAds.OnStatusListener statusListener;
	public static HeyzapAds.OnIncentiveResultListener incentiveListener;

	public static void fetch() {
		if (statusListener != null) {
			statusListener.onFailedToFetch("default");
		}
	}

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

	public static void setOnIncentiveResultListener(HeyzapAds.OnIncentiveResultListener listener) {
		incentiveListener = listener;
	}
}
