// Stand-in for StartApp's ad: the slider is never shown.
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppAd extends Ad {

	public static void showSlider(Activity activity) {
	}
}
