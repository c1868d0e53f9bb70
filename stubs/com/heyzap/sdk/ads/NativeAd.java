// Stand-in for Heyzap's native ads: every fetch fails at once with an empty response and an error.
package com.heyzap.sdk.ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Every fetch fails at once with no ads, unlike Heyzap, which fetches over the network; doClick
 * and doImpressionOnAll do nothing.
 */
public final class NativeAd {

	public static OnFetchListener fetchListener;

	public static void fetch(int count, OnFetchListener listener) {
		fetchListener = listener;
		listener.onResponse(new FetchResponse(new ArrayList<Ad>()), "default", new Exception("No ad available"));
	}

	public interface OnFetchListener {
		void onResponse(FetchResponse response, String tag, Throwable error);
	}

	public static final class FetchResponse {
		private final List<Ad> ads;

		public FetchResponse(List<Ad> ads) {
			this.ads = ads;
		}

		public List<Ad> getAds() {
			return ads;
		}

		public void doImpressionOnAll() {
		}
	}

	public static final class Ad {
		private final JSONObject data;

		public Ad(JSONObject data) {
			this.data = data;
		}

		public String optString(String name, String fallback) {
			return data.optString(name, fallback);
		}

		public void doClick(Activity activity) {
		}
	}
}
