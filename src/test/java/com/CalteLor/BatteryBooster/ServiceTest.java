/*
 * Tests BatteryBoosterServiceReceiver through broadcasts and the views it publishes: each battery
 * change updates notification 1, the full-charge alert, Prefs.Config, the reading log and the
 * widget; screen off and on with a repeating alarm manage WiFi; premium notification buttons
 * toggle settings; and a control check fetches ad flags over HTTP and drives the house ad shown by
 * BatExActivity. Private service fields are set by reflection to move the check's clock and
 * server, and the stays and await helpers poll because the check finishes asynchronously.
 */
package com.CalteLor.BatteryBooster;

import static android.os.BatteryManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.CalteLor.BatteryBooster.extra.AppFlags;
import com.CalteLor.BatteryBooster.extra.Measurement;
import com.CalteLor.BatteryBooster.svc.BatExActivity;
import com.CalteLor.BatteryBooster.svc.BatteryBoosterServiceReceiver;
import com.CalteLor.BatteryBooster.util.BatteryApp;
import com.CalteLor.BatteryBooster.util.Prefs;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import loopback.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

public class ServiceTest extends Host {

	Notification note(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	View noteView() {
		// contentView is a RemoteViews; applying it inflates real views so their text and clicks
		// can be checked.
		return note(1).contentView.apply(app, new FrameLayout(app));
	}

	int drawable(String name) {
		// Looks the icon up by name, as in bat005 or bat100; getIdentifier returns 0 when no such
		// drawable exists.
		return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
	}

	WifiManager wifi() {
		return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * The counterpart of await: true only if the condition holds at all 20 checks, about 1 s with
	 * the 50 ms sleep in the loop's update clause.
	 */
	static boolean stays(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 20; i++, Thread.sleep(50)) {
			idle();
			if (!c.getAsBoolean()) return false;
		}
		return true;
	}

	/**
	 * The date format the tests use for proDate and lastCheckTime, set the given minutes before
	 * now.
	 */
	static String ago(int minutes) {
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
	}

	@Test
	public void batteryChangedUpdatesNotificationAlertAndMainScreenValues() {
		// Boost and WiFi management on, so the status reads Boost Active and the WiFi icon gets a
		// coloured background while the data icon keeps colour 0.
		edit().putBoolean("isActive", true).putBoolean("wifiState", true).commit();
		service();
		broadcast(battery(100, BATTERY_STATUS_FULL));

		Notification n = note(1);
		assertEquals(drawable("bat100"), n.icon);
		View v = noteView();
		assertEquals("100%", text(v, R.id.bat_level_txt));
		assertEquals("Boost Active - Full", text(v, R.id.bat_current_status_not));
		// Temperature 305 tenths shows as 30.5 ºC and voltage 4123 mV as 4.12V.
		assertEquals("30.5 \u00baC", text(v, R.id.bat_temp_not));
		assertEquals("4.12V", text(v, R.id.bat_volt_not));
		assertEquals(100, ((ProgressBar) v.findViewById(R.id.progressBar1)).getProgress());
		assertEquals(-14717425, ((ColorDrawable) v.findViewById(R.id.wifi_img).getBackground()).getColor());
		assertEquals(0, ((ColorDrawable) v.findViewById(R.id.data_img).getBackground()).getColor());

		// A full battery also posts notification 0, whose sound is the glass_drop raw resource.
		Notification full = note(0);
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.glass_drop, full.sound.toString());
		// The broadcast adds one reading and copies every value into Prefs.Config, where the main
		// screen reads them.
		assertEquals(1, Prefs.readings.size());
		assertEquals(100, Prefs.readings.get(0).level);
		assertEquals(100, Prefs.Config.level);
		assertEquals(4123f, Prefs.Config.voltage, 0);
		assertEquals(30.5f, Prefs.Config.temperature, 0);
		assertEquals("Full", Prefs.Config.status);
		assertEquals("Good", Prefs.Config.health);
		assertEquals("Li-ion", Prefs.Config.technology);
	}

	@Test
	public void iconFollowsLevelFahrenheitAndBadScaleKeepsLevel() {
		// With the unit key false the note shows 30.5 × 9/5 + 32 = 86.9 ºF; a 5% level gets bat005
		// and no full alert.
		edit().putBoolean(Prefs.KEY_TEMPERATURE_UNIT, false).commit();
		service();
		broadcast(battery(5, BATTERY_STATUS_DISCHARGING));
		assertEquals(drawable("bat005"), note(1).icon);
		assertEquals("86.9 \u00baF", text(noteView(), R.id.bat_temp_not));
		assertNull(note(0));

		// A scale of 0 leaves the last reading in place: icon and text still show 5% rather than a
		// figure from level 70.
		broadcast(battery(70, BATTERY_STATUS_DISCHARGING).putExtra(EXTRA_SCALE, 0));
		assertEquals(drawable("bat005"), note(1).icon);
		assertEquals("5%", text(noteView(), R.id.bat_level_txt));
	}

	@Test
	public void readingsKeepNewest200AndSurviveRestart() {
		// With 200 readings, levels 0–199, already logged, one more drops the oldest, so index 0
		// becomes level 1 and the new 77 lands at 199.
		for (int i = 0; i < 200; i++) Prefs.readings.add(new Measurement(i, 0, 0, ""));
		ServiceController<BatteryBoosterServiceReceiver> s = service();
		broadcast(battery(77, BATTERY_STATUS_DISCHARGING));
		assertEquals(200, Prefs.readings.size());
		assertEquals(1, Prefs.readings.get(0).level);
		assertEquals(77, Prefs.readings.get(199).level);

		// Destroying the service removes notification 1; a new service after the in-memory list is
		// emptied loads the 200 readings back.
		s.destroy();
		assertNull(note(1));
		Prefs.readings = new java.util.ArrayList<>();
		service();
		assertEquals(200, Prefs.readings.size());
		assertEquals(77, Prefs.readings.get(199).level);
	}

	@Test
	public void screenOffSavesWifiUntilScreenOn() {
		// agressiveness 5 sets a 5-minute repeating alarm with action mALARM after screen off
		// turns WiFi off.
		edit().putBoolean("isActive", true).putBoolean("wifiState", true).putString("agressiveness", "5").commit();
		wifi().setWifiEnabled(true);
		service();
		broadcast(battery(50, BATTERY_STATUS_DISCHARGING));
		PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		shadowOf(pm).setIsInteractive(false);
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertFalse(wifi().isWifiEnabled());
		ShadowAlarmManager.ScheduledAlarm a = alarms().peekNextScheduledAlarm();
		assertEquals(5 * 60000, a.interval);
		assertEquals("mALARM", shadowOf(a.operation).getSavedIntent().getAction());

		// Each alarm turns WiFi on for a short window: still on after 19 s, off again by 21 s.
		broadcast(new Intent("mALARM"));
		assertTrue(wifi().isWifiEnabled());
		idleFor(19);
		assertTrue(wifi().isWifiEnabled());
		idleFor(2);
		assertFalse(wifi().isWifiEnabled());

		// Screen on restores WiFi and cancels the repeating alarm.
		shadowOf(pm).setIsInteractive(true);
		broadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(wifi().isWifiEnabled());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void screenOffDoesNothingWithBoostOffOrWhileCharging() {
		// Boost is off here, so screen off leaves WiFi on and schedules nothing; with boost on but
		// the last reading charging, it does the same.
		edit().putBoolean("wifiState", true).commit();
		wifi().setWifiEnabled(true);
		service();
		broadcast(battery(50, BATTERY_STATUS_DISCHARGING));
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(wifi().isWifiEnabled());
		assertNull(alarms().peekNextScheduledAlarm());

		edit().putBoolean("isActive", true).commit();
		broadcast(battery(50, BATTERY_STATUS_CHARGING));
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(wifi().isWifiEnabled());
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void premiumNotificationButtonsToggleSettings() {
		// Clicking an applied RemoteViews view fires its pending intent; idle lets the service
		// handle it, and each press turns one setting on with a toast while premium stays.
		edit().putBoolean("isPro", true).putString("proDate", "forever").commit();
		service();
		View v = noteView();
		v.findViewById(R.id.switch_btn).performClick();
		idle();
		assertTrue(BatteryApp.prefs.getBoolean("isActive", false));
		assertEquals("Turning Boost ON", lastToast());
		noteView().findViewById(R.id.wifi_img).performClick();
		idle();
		assertTrue(BatteryApp.prefs.getBoolean("wifiState", false));
		assertEquals("Wifi Management ON", lastToast());
		noteView().findViewById(R.id.data_img).performClick();
		idle();
		assertTrue(BatteryApp.prefs.getBoolean("dataState", false));
		assertEquals("Data Management ON", lastToast());
		assertTrue(BatteryApp.prefs.getBoolean("isPro", false));
	}

	@Test
	public void serviceDropsExpiredPremium() {
		service();
		// With proMethod 2 the premium window ends between 179 and 181 minutes after proDate; a
		// button press after that clears isPro and proDate.
		Intent press = new Intent("INTENT_BUTTON_PRESS").putExtra("button_id", "data");
		edit().putBoolean("isPro", true).putString("proDate", ago(179)).putInt("proMethod", 2).commit();
		broadcast(press);
		assertTrue(BatteryApp.prefs.getBoolean("isPro", false));
		edit().putString("proDate", ago(181)).commit();
		broadcast(press);
		assertFalse(BatteryApp.prefs.getBoolean("isPro", true));
		assertNull(BatteryApp.prefs.getString("proDate", null));
		boolean data = BatteryApp.prefs.getBoolean("dataState", false);
		// Once premium is gone, the same press only toasts and leaves dataState unchanged.
		broadcast(press);
		assertEquals("This feature requires PREMIUM ACCESS", lastToast());
		assertEquals(data, BatteryApp.prefs.getBoolean("dataState", false));
	}

	@Test
	public void widgetLoadsStartsServiceOpensSplashAndShowsReadings() {
		// A new widget shows Loading..., starts the service and opens Splash when tapped; after a
		// reading its text lists level, temperature and voltage on three lines.
		AppWidgetManager m = AppWidgetManager.getInstance(app);
		int id = shadowOf(m).createWidget(BatteryWidgetProvider.class, R.layout.battery_info_widget);
		View w = shadowOf(m).getViewFor(id);
		assertEquals("Loading...", text(w, R.id.level));
		Intent svc = shadowOf(app).getNextStartedService();
		assertEquals(BatteryBoosterServiceReceiver.class.getName(), svc.getComponent().getClassName());
		w.findViewById(R.id.widgetLayout).performClick();
		assertEquals(Splash.class.getName(), nextStarted().getComponent().getClassName());

		Robolectric.buildService(BatteryBoosterServiceReceiver.class, svc).create().startCommand(0, 1);
		broadcast(battery(80, BATTERY_STATUS_DISCHARGING));
		assertEquals("Lv: 80%\n30.5 \u00baC\n4.12V", text(shadowOf(m).getViewFor(id), R.id.level));
	}

	@Test
	public void controlCheckSetsFlagsAndScreenOnOpensHouseAd() throws Exception {
		// The first control check sets houseEnabled; a screen on then starts BatExActivity with
		// type website and the ad URL.
		StandInServer.start();
		service();
		assertTrue(await(() -> AppFlags.houseEnabled));
		broadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Intent ad = nextStarted();
		assertEquals(BatExActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("website", ad.getStringExtra("type"));
		assertEquals("market://details?id=com.example.house", ad.getStringExtra("url"));

		// Opening the ad disables the Splash launcher component and removes notification 1;
		// clicking its content view opens the URL with ACTION_VIEW, and the activity finishes at
		// the next pause and resume.
		ActivityController<BatExActivity> c = Robolectric.buildActivity(BatExActivity.class, ad).setup();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app, Splash.class)));
		assertNull(note(1));
		((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.example.house", view.getDataString());
		assertFalse(c.get().isFinishing());
		c.pause().resume();
		assertTrue(c.get().isFinishing());
	}

	static Field serviceField(String name) throws NoSuchFieldException {
		// Private service fields are reached by reflection; setAccessible lifts the access check.
		Field f = BatteryBoosterServiceReceiver.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Test
	public void controlFlagsAndSixHourRecheck() throws Exception {
		StandInServer.start();
		BatteryBoosterServiceReceiver s = service().get();
		assertTrue(await(() -> AppFlags.houseEnabled));
		// The control file served to the first check enables ads and Heyzap but not StartApp.
		assertTrue(AppFlags.Toggles.adsEnabled && AppFlags.Toggles.heyzapEnabled);
		assertFalse(AppFlags.Toggles.startAppEnabled);
		assertNotNull(BatteryApp.prefs.getString("lastCheck", null));
		Field f = serviceField("lastCheckTime");
		// 359 minutes since the last check is inside the six-hour period, so no check runs and the
		// flag stays false; at 361 minutes a check runs and lastCheckTime becomes the stored
		// lastCheck.
		f.set(s, ago(359));
		AppFlags.houseEnabled = false;
		broadcast(battery(50, BATTERY_STATUS_DISCHARGING));
		assertTrue(stays(() -> !AppFlags.houseEnabled));
		f.set(s, ago(361));
		broadcast(battery(50, BATTERY_STATUS_DISCHARGING));
		assertTrue(await(() -> AppFlags.houseEnabled));
		assertEquals(BatteryApp.prefs.getString("lastCheck", null), f.get(s));
	}

	/** After the service's first check, points its next one at a server that drops the first fails requests, then lists networks. */
	AtomicInteger controlServer(int fails, String networks) throws Exception {
		StandInServer.start();
		BatteryBoosterServiceReceiver s = service().get();
		assertTrue(await(() -> AppFlags.houseEnabled));
		AppFlags.Toggles.startAppEnabled = AppFlags.Toggles.heyzapEnabled = false;
		// The network list is spliced into stubs/control.json in place of the heyzap entry, so the
		// file's other fields stay as served to the first check.
		byte[] body = new String(Files.readAllBytes(Paths.get("stubs", "control.json")), "UTF-8")
				.replace("{ \"network_name\": \"heyzap\" }", networks).getBytes("UTF-8");
		AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system pick a free loopback port, read back below for serverUrl.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", e -> {
			// Counting comes first: with fails 1, request 1 is closed without a response, which
			// the service sees as a failed check, and request 2 gets status 200 and the body.
			if (requests.incrementAndGet() > fails) {
				e.sendResponseHeaders(200, body.length);
				e.getResponseBody().write(body);
			}
			e.close();
		});
		server.start();
		serviceField("serverUrl").set(s, "http://server.example:" + server.getAddress().getPort() + "/control.json");
		// A null lastCheckTime makes the next battery change run a check.
		serviceField("lastCheckTime").set(s, null);
		return requests;
	}

	@Test
	public void controlCheckKeepsEveryListedNetwork() throws Exception {
		// Both listed networks end up enabled.
		controlServer(0, "{ \"network_name\": \"heyzap\" }, { \"network_name\": \"startapp\" }");
		broadcast(battery(50, BATTERY_STATUS_DISCHARGING));
		assertTrue(await(() -> AppFlags.Toggles.startAppEnabled));
		assertTrue(AppFlags.Toggles.heyzapEnabled);
	}

	@Test
	public void failedControlCheckIsRetriedOnNextBatteryChange() throws Exception {
		// The first check fails; a later battery change retries, and the second request turns
		// StartApp on.
		AtomicInteger requests = controlServer(1, "{ \"network_name\": \"startapp\" }");
		broadcast(battery(50, BATTERY_STATUS_DISCHARGING));
		assertTrue(await(() -> requests.get() == 1));
		assertTrue(await(() -> {
			broadcast(battery(50, BATTERY_STATUS_DISCHARGING));
			return AppFlags.Toggles.startAppEnabled;
		}));
		assertEquals(2, requests.get());
	}

	@Test
	public void houseAdOnlyOnEveryTenthScreenOn() throws Exception {
		StandInServer.start();
		service();
		assertTrue(await(() -> AppFlags.houseEnabled));
		// From scrCount 1, nine screen-ons start nothing and the tenth starts BatExActivity; with
		// houseEnabled false even scrCount 20 starts nothing.
		edit().putInt("scrCount", 1).commit();
		for (int i = 1; i < 10; i++) broadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertNull(nextStarted());
		broadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertEquals(BatExActivity.class.getName(), nextStarted().getComponent().getClassName());
		AppFlags.houseEnabled = false;
		edit().putInt("scrCount", 20).commit();
		broadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertNull(nextStarted());
	}

	/**
	 * Opens the ad and clicks the first child of its content view.
	 */
	Activity clickAd(Intent ad) {
		Activity a = Robolectric.buildActivity(BatExActivity.class, ad).setup().get();
		((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0).performClick();
		return a;
	}

	@Test
	public void houseAdSkipsInstalledAppAndFinishesAfterInterstitial() {
		// With the advertised package installed, both website and interstitial ads finish on click
		// and start nothing.
		PackageInfo p = new PackageInfo();
		p.packageName = "com.example.house";
		shadowOf(app.getPackageManager()).installPackage(p);
		Intent ad = new Intent(app, BatExActivity.class).putExtra("url", "market://details?id=com.example.house");
		assertTrue(clickAd(ad.putExtra("type", "website")).isFinishing());
		assertTrue(clickAd(ad.putExtra("type", "interstitial")).isFinishing());
		assertNull(nextStarted());
	}
}
