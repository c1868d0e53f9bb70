package com.CalteLor.BatteryBooster.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heyzap.sdk.ads.NativeAd;

import java.io.InputStream;
import java.net.URL;

public final class AdImageLoader extends AsyncTask<Object, Object, Bitmap> {
	
	@Override
	protected final Bitmap doInBackground(Object... args) {
		return loadIcon();
	}
	
	@Override
	protected final void onPostExecute(Bitmap icon) {
		// Resize icon and set texts + save impression
		iconView.setImageBitmap(ThumbnailUtils.extractThumbnail(icon, 100, 100));
		titleView.setText(displayName);
		descriptionView.setText(description);
		container.setVisibility(View.VISIBLE);
		fetchResponse.doImpressionOnAll();
		Prefs.debugLog();
	}

	String displayName, description;
	ImageView iconView;
	LinearLayout container;
	NativeAd.FetchResponse fetchResponse;
	TextView titleView, descriptionView;

	public AdImageLoader(ImageView itemImageView, TextView title, TextView description, LinearLayout fetchContainer, NativeAd.FetchResponse response) {
		super();
		iconView = itemImageView;
		container = fetchContainer;
		fetchResponse = response;
		titleView = title;
		descriptionView = description;
	}

	private Bitmap loadIcon() {
		// Get first ad from list
		NativeAd.Ad ad = fetchResponse.getAds().get(0);
		displayName = ad.optString("display_name", "Untitled");
		description = ad.optString("description", "Awesome app!");
		String iconUri = ad.optString("icon_uri", "sample uri");

		// Stream request for icon image
		URL iconUrl;
		Bitmap iconBitmap = null;
		try {
			iconUrl = new URL(iconUri);
			// Build streamed icon bitmap response
			try (InputStream iconStream = iconUrl.openStream()) {
				iconBitmap = BitmapFactory.decodeStream(iconStream);
			}
		} catch (Exception e) {
			Prefs.debugLog();
			e.printStackTrace();
		}
		
		Prefs.debugLog();
		return iconBitmap;
	}
}
