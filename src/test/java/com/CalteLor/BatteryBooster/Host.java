/*
 * Base class for the Robolectric tests: before each test it resets the static reading list and
 * AppFlags, which would otherwise carry over between tests in one JVM, and it offers helpers that
 * drive the main looper, send battery broadcasts, start the service and read back toasts, dialogs
 * and started intents.
 */
package com.CalteLor.BatteryBooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.CalteLor.BatteryBooster.extra.AppFlags;
import com.CalteLor.BatteryBooster.svc.BatteryBoosterServiceReceiver;
import com.CalteLor.BatteryBooster.util.BatteryApp;
import com.CalteLor.BatteryBooster.util.Prefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: the phone's part, and a fresh start for the app's static state. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public abstract class Host {

	protected Application app;

	@Before
	public void freshApp() {
		app = RuntimeEnvironment.getApplication();
		Prefs.readings = new ArrayList<>();
		AppFlags.houseEnabled = false;
		AppFlags.houseType = AppFlags.houseLink = null;
		AppFlags.Toggles.adsEnabled = AppFlags.Toggles.startAppEnabled = AppFlags.Toggles.heyzapEnabled = false;
	}

	static SharedPreferences.Editor edit() {
		return BatteryApp.prefs.edit();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Runs the main looper until done holds, giving background tasks up to 5 s. */
	static boolean await(BooleanSupplier done) throws InterruptedException {
		// 100 rounds of idle then a 50 ms sleep give about 5 s; the condition is checked after
		// each idle so posted results land first, and a timeout returns false for the caller to
		// assert.
		for (int i = 0; i < 100; i++) {
			idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/**
	 * Scale is fixed at 100, so level is a percent; temperature 305 is in tenths, which
	 * ServiceTest reads back as 30.5 ºC; callers override any extra with another putExtra.
	 */
	static Intent battery(int level, int status) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 305).putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
	}

	ServiceController<BatteryBoosterServiceReceiver> service() {
		// Starts the service with no intent, flags 0 and start id 1.
		return Robolectric.buildService(BatteryBoosterServiceReceiver.class).create().startCommand(0, 1);
	}

	void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Idling after sending lets the receivers run before the caller asserts.
		idle();
	}

	Intent nextStarted() {
		// Each call pops the next queued intent, so checking two starts needs two calls; null
		// means none is left.
		return shadowOf(app).getNextStartedActivity();
	}

	static String lastToast() {
		// A toast with a custom view keeps its text in R.id.toast_msg; a plain toast's text comes
		// from ShadowToast.
		Toast toast = ShadowToast.getLatestToast();
		View view = toast == null ? null : toast.getView();
		return view == null ? ShadowToast.getTextOfLatestToast()
				: ((TextView) view.findViewById(R.id.toast_msg)).getText().toString();
	}

	static AlertDialog lastDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
