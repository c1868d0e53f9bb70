package com.CalteLor.BatteryBooster.svc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.CalteLor.BatteryBooster.Splash;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

public class BatExActivity extends Activity {
	
	// Set once the target url was opened; the activity finishes when it is resumed
	private boolean shouldFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create layout
		LinearLayout layout = new LinearLayout(this);
		setContentView(layout);
		layout.setBackgroundColor(Color.TRANSPARENT);
		
		// Disable the Splash component
		try {
			getPackageManager().setComponentEnabledSetting(new ComponentName(BatExActivity.this, Splash.class),
	                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
	                PackageManager.DONT_KILL_APP);
			BatteryBoosterServiceReceiver.cancelNotification();
		} catch (Exception ignored) {}

		// Recover bundles sent
		final Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			final String type = bundle.getString("type");
			final String url = bundle.getString("url");
			
			if (type != null && url != null) {
				// Activity window click listener
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (type.equals("website")) {
							// Check market pkg url and filter installed apps
							if (url.contains("market://")) {
								String appPackageName = Uri.parse(url).getQueryParameter("id");
								if (appPackageName != null && isPackageInstalled(appPackageName, BatExActivity.this)) {
									finish();
									return;
								}
							}
							// Display target url and finish if user came back
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								finish();
							}
							shouldFinish = true;
						} else if (type.equals("interstitial")) {
							// Init and show mobile core interstitial
							MobileCore.init(BatExActivity.this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL);
							MobileCore.showInterstitial(BatExActivity.this, new CallbackResponse() {
								@Override
								public void onConfirmation(CallbackResponse.TYPE arg0) {
									// Finish immediately
									finish();
								}
							});
						}
					}
				});
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (shouldFinish) {
			finish();
		}
	}

	private static boolean isPackageInstalled(String packagename, Context context) {
		boolean installed = true;
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
}
