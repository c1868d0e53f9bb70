// Stand-in for the StartApp SDK entry point: nothing to set up, no ads.
package com.startapp.android.publish;

import android.app.Activity;

public final class StartAppSDK {

	public static void init(Activity activity, String devId, String appId, boolean returnAds) {
	}
}
