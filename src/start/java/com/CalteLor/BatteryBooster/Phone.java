/*
 * Runs the whole app once under Robolectric as a single JUnit test that prints what it shows
 * instead of asserting. Battery values come from system properties with defaults and are sent as a
 * sticky broadcast before anything starts, so components that register later still get them.
 * Splash then queues a service and an activity, which Robolectric records but does not launch, so
 * the test builds both from the queued intents, waits for the control check, and reads the main
 * screen, notification 1 and the widget.
 */
package com.CalteLor.BatteryBooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.CalteLor.BatteryBooster.extra.AppFlags;
import com.CalteLor.BatteryBooster.svc.BatteryBoosterServiceReceiver;

import java.io.FileOutputStream;

import loopback.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in Robolectric and plays the phone's part. It brings up the stand-in
 * server, sends a sticky BATTERY_CHANGED built from -Dlevel, -Dscale, -Dvoltage, -Dtemperature
 * (tenths of a degree), -Dstatus, -Dhealth and -Dtechnology, launches Splash, follows it to the
 * main screen, lets the service run, prints what the main screen, the notification and the widget
 * show, and writes the main screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetHost.class)
public class Phone {

	@Test
	public void run() throws Exception {
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		int widgetId = shadowOf(AppWidgetManager.getInstance(app))
				.createWidget(BatteryWidgetProvider.class, R.layout.battery_info_widget);

		// Integer.getInteger falls back to the default when the property is absent or not a
		// decimal int, so a bare run reports 80 of 100, 3900 mV and 300 tenths, which is 30.0
		// degrees.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("level", 80))
				.putExtra(BatteryManager.EXTRA_SCALE, Integer.getInteger("scale", 100))
				.putExtra(BatteryManager.EXTRA_VOLTAGE, Integer.getInteger("voltage", 3900))
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.getInteger("temperature", 300))
				.putExtra(BatteryManager.EXTRA_STATUS, Integer.getInteger("status",
						BatteryManager.BATTERY_STATUS_DISCHARGING))
				.putExtra(BatteryManager.EXTRA_HEALTH, Integer.getInteger("health",
						BatteryManager.BATTERY_HEALTH_GOOD))
				.putExtra(BatteryManager.EXTRA_TECHNOLOGY, System.getProperty("technology", "Li-ion")));

		// setup() runs create, start, post-create and resume, so Splash has already queued its
		// intents and called finish by the time it is returned.
		Activity splash = Robolectric.buildActivity(Splash.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Robolectric only records startService, so the service is built from Splash's queued
		// intent and given one start command with flags 0 and start id 1.
		Robolectric.buildService(BatteryBoosterServiceReceiver.class,
				shadowOf(splash).getNextStartedService()).create().startCommand(0, 1);
		// Sleeps and idles in turns for up to 50 × 100 ms = 5 s until houseEnabled turns true; if
		// it never does, the run goes on and the control-check line prints false.
		for (int i = 0; i < 50 && !AppFlags.houseEnabled; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Activity main = Robolectric.buildActivity(BatteryBooster.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== Main screen");
		for (int id : new int[] { R.id.batPercent2, R.id.buttonState2, R.id.voltage, R.id.temperature,
				R.id.tech, R.id.health, R.id.statusNow }) {
			System.out.println(app.getResources().getResourceEntryName(id) + " "
					+ ((TextView) main.findViewById(id)).getText());
		}
		Notification notification = shadowOf((NotificationManager)
				app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		System.out.println("== Notification");
		// contentView is a RemoteViews, so apply inflates it into real views under a throwaway
		// parent for print to walk.
		print(notification.contentView.apply(app, new FrameLayout(app)));
		System.out.println("== Widget");
		print(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId));
		System.out.println("== Control check: house ad " + AppFlags.houseEnabled + " " + AppFlags.houseType
				+ " " + AppFlags.houseLink);

		// With no real screen the window has no size, so the decor view is measured and laid out
		// at exactly 480 × 800 before drawing.
		View root = main.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// try-with-resources closes the stream even if compress throws; the target directory must
		// already exist or the constructor throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== Wrote target/main-screen.png");
	}

	/**
	 * Walks the tree depth first and prints only TextViews that have an id, since
	 * getResourceEntryName needs a real resource id.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.getId() != View.NO_ID) {
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + " "
					+ ((TextView) view).getText());
		} else if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
