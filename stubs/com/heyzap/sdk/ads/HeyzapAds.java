// Stand-in for the Heyzap ad SDK: no ads are ever served; only the listener types are real.
package com.heyzap.sdk.ads;

import android.app.Activity;

public final class HeyzapAds {

	public static void start(String publisherId, Activity activity) {
	}

	public interface OnStatusListener {
		void onShow(String tag);
		void onHide(String tag);
		void onFailedToShow(String tag);
		void onFailedToFetch(String tag);
		void onClick(String tag);
		void onAvailable(String tag);
		void onAudioStarted();
		void onAudioFinished();
	}

	public interface OnIncentiveResultListener {
		void onComplete(String tag);
		void onIncomplete(String tag);
	}
}
