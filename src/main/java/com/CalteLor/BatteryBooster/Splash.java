package com.CalteLor.BatteryBooster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.CalteLor.BatteryBooster.svc.BatteryBoosterServiceReceiver;

/**
 * Launcher: starts the monitor service and opens the main screen
 *
 */
public class Splash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startService(new Intent(this, BatteryBoosterServiceReceiver.class));

		// pass on the launching intent's extras
		Intent intent = new Intent(this, BatteryBooster.class);
		intent.putExtras(getIntent());
		startActivity(intent);
		finish();
	}
}
