// Stand-in for StartApp's native ad: every load fails at once; there are never any ads.
package com.startapp.android.publish.nativead;

import android.content.Context;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;

import java.util.ArrayList;

public class StartAppNativeAd extends Ad {

	final Context context;
	public AdEventListener listener;
	final ArrayList<NativeAdDetails> ads = new ArrayList<NativeAdDetails>();

	// Made in a field initializer, before the activity has a context: nothing is called on it.
	public StartAppNativeAd(Context context) {
		this.context = context;
	}

	public boolean loadAd(NativeAdPreferences preferences, AdEventListener listener) {
		this.listener = listener;
		if (listener != null) {
			listener.onFailedToReceiveAd(this);
		}
		return false;
	}

	public ArrayList<NativeAdDetails> getNativeAds() {
		return ads;
	}
}
