/*
 * Tests the main screen activity BatteryBooster through its views and dialogs: the battery values
 * and picture it shows from Prefs.Config or the service, the periodic refresh, the boost toggle
 * with its timed analysis, rating and exit, the options drawer, preference clicks, contact form,
 * charts and power usage. Helpers keep the latest activity in ctl and a, and most clicks advance
 * the clock by a second so delayed work posted by the click has run before assertions.
 */
package com.CalteLor.BatteryBooster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.CalteLor.BatteryBooster.extra.Measurement;
import com.CalteLor.BatteryBooster.util.BatteryApp;
import com.CalteLor.BatteryBooster.util.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends Host {

	ActivityController<BatteryBooster> ctl;
	BatteryBooster a;

	BatteryBooster open() {
		ctl = Robolectric.buildActivity(BatteryBooster.class).setup();
		return a = ctl.get();
	}

	/**
	 * Writes Prefs.Config directly, the values the screen shows on refresh, so no service or
	 * broadcast is needed.
	 */
	static void config(int level, float temp) {
		Prefs.Config.level = level;
		Prefs.Config.voltage = 4000;
		Prefs.Config.temperature = temp;
		Prefs.Config.technology = "Li-ion";
		Prefs.Config.health = "Good";
		Prefs.Config.status = "Discharging";
	}

	String t(int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	int pic() {
		return shadowOf(((ImageView) a.findViewById(R.id.batteryPic)).getDrawable()).getCreatedFromResId();
	}

	void click(int id) {
		a.findViewById(id).performClick();
		idleFor(1);
	}

	void pref(String key) {
		// Calls the click listener directly instead of clicking a list row, so the preference must
		// have a click listener set.
		Preference p = a.findPreference(key);
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		idle();
	}

	AlertDialog boostResult() {
		// Six seconds passes the five-second analysis that boostToggleAnalysesThenOffersConfig
		// measures, so the returned dialog is the result with its rate, exit and config buttons.
		click(R.id.toggleBtn);
		idleFor(6);
		return lastDialog();
	}

	static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		idleFor(1);
	}

	void back() {
		a.onBackPressed();
		idleFor(1);
	}

	SlidingDrawer drawer() {
		return a.findViewById(R.id.drawer);
	}

	@Test
	public void showsTheBatteryTheServicePublishes() {
		service();
		// Overrides the helper's 305 with 300 tenths so the screen shows 30.0 ºC.
		broadcast(battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
		open();
		assertEquals("57%", t(R.id.batPercent2));
		assertEquals(R.drawable.battery_4, pic());
		assertEquals(": 4123.0 mV", t(R.id.voltage));
		assertEquals(": 30.0 ºC", t(R.id.temperature));
		assertEquals(": Li-ion", t(R.id.tech));
		assertEquals(": Good", t(R.id.health));
		assertEquals(": Discharging", t(R.id.statusNow));

		click(R.id.titleImg);
		assertTrue(lastToast().contains("Ver. 1.95"));
		// Adding the land qualifier and delivering the new configuration checks the landscape
		// layout, which hides the title image.
		RuntimeEnvironment.setQualifiers("+land");
		ctl.configurationChange(app.getResources().getConfiguration());
		assertEquals(View.GONE, a.findViewById(R.id.titleImg).getVisibility());
	}

	@Test
	public void pictureFollowsLevelAndTemperatureFollowsUnit() {
		// The picture steps between 12% (battery_0) and 13% (battery_1), and 100% gives battery_8.
		config(12, 30f);
		open();
		assertEquals(R.drawable.battery_0, pic());
		config(13, 30f);
		click(R.id.refresh_9);
		assertEquals(R.drawable.battery_1, pic());
		// false for KEY_TEMPERATURE_UNIT selects Fahrenheit, so 30 ºC shows as 30 × 9/5 + 32 =
		// 86.0 ºF after the next refresh.
		edit().putBoolean(Prefs.KEY_TEMPERATURE_UNIT, false).commit();
		config(100, 30f);
		click(R.id.refresh_9_2);
		assertEquals(R.drawable.battery_8, pic());
		assertEquals(": 86.0 ºF", t(R.id.temperature));
	}

	@Test
	public void refreshesEveryFiveSecondsTwentyTimes() {
		config(10, 30f);
		open();
		// Refresh ticks come 5 s apart: one between 94 s and 96 s picks up 20%, but none in the
		// next 30 s picks up 30%, so the automatic refresh has stopped and only the button shows
		// the new level.
		idleFor(94);
		config(20, 30f);
		idleFor(2);
		assertEquals("20%", t(R.id.batPercent2));
		config(30, 30f);
		idleFor(30);
		assertEquals("20%", t(R.id.batPercent2));
		click(R.id.refresh_9);
		assertEquals("30%", t(R.id.batPercent2));
	}

	@Test
	public void boostToggleAnalysesThenOffersConfig() {
		open();
		click(R.id.toggleBtn);
		assertTrue(BatteryApp.prefs.getBoolean("isActive", false));
		assertEquals("ON", t(R.id.buttonState2));
		// The analysis dialog is still up at 3 s and gone by 5 s; the result dialog's neutral
		// button opens the options drawer.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		idleFor(3);
		assertTrue(progress.isShowing());
		idleFor(2);
		assertFalse(progress.isShowing());
		press(lastDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(drawer().isOpened());

		click(R.id.toggleBtn);
		assertFalse(BatteryApp.prefs.getBoolean("isActive", true));
		assertEquals("OFF", t(R.id.buttonState2));
	}

	@Test
	public void rateOpensTheStoreOnceAndExitFinishes() {
		open();
		// The first positive press opens the store page; later ones start nothing and toast
		// Already Rated, so the rated state outlasts the dialog, and the negative button finishes
		// the activity.
		press(boostResult(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.CalteLor.BatteryBooster", nextStarted().getDataString());
		click(R.id.toggleBtn);
		press(boostResult(), AlertDialog.BUTTON_POSITIVE);
		assertNull(nextStarted());
		assertEquals("Already Rated", lastToast());
		click(R.id.toggleBtn);
		press(boostResult(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void drawerAndPreferenceChanges() {
		service();
		broadcast(battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(1));
		open();
		click(R.id.options_btn);
		assertTrue(drawer().isOpened());
		click(R.id.options_btn);
		assertFalse(drawer().isOpened());

		// Choosing Fahrenheit in the temp_u list preference flips the boolean unit key to false,
		// and turning mTray off removes notification 1, both seen right after the commit.
		edit().putString("temp_u", "Fahrenheit").commit();
		idle();
		assertFalse(BatteryApp.prefs.getBoolean(Prefs.KEY_TEMPERATURE_UNIT, true));
		edit().putBoolean("mTray", false).commit();
		idle();
		assertNull(shadowOf(nm).getNotification(1));

		click(R.id.options_btn);
		// With wifi management on and boost never turned on, back from the open drawer only closes
		// it and warns that the app is off.
		edit().putBoolean("wifiState", true).commit();
		back();
		assertFalse(drawer().isOpened());
		assertFalse(a.isFinishing());
		assertEquals(a.getString(R.string.app_is_off), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noOffWarningWhenBoostIsOnOrNothingWasEnabled() {
		open();
		click(R.id.options_btn);
		edit().putBoolean("dataState", true).putBoolean("wifiState", false).commit();
		click(R.id.toggleBtn);
		idleFor(6);
		// Clears toasts from the analysis so the counts below see only what back shows.
		ShadowToast.reset();
		back();
		assertEquals(0, ShadowToast.shownToastCount());
		click(R.id.toggleBtn);
		click(R.id.options_btn);
		back();
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(drawer().isOpened() || a.isFinishing());
	}

	@Test
	public void drawerPreferenceClicks() {
		open();
		// Each preference click is checked by the intent it queues or the dialog it shows;
		// contactUs shows a dialog whose view is an EditText.
		pref("auto_kill");
		press(lastDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=us.rambooster.turbolaunch", nextStarted().getDataString());
		pref("app_help");
		assertEquals("http://appmaker.example/app-help/", nextStarted().getDataString());
		pref("removeAds");
		assertEquals(RemoveAds.class.getName(), nextStarted().getComponent().getClassName());
		pref("contactUs");
		assertTrue(lastDialog().isShowing());
		assertTrue(shadowOf(lastDialog()).getView() instanceof EditText);
	}

	@Test
	public void contactFormSendsMailOrOpensHelp() {
		open();
		click(R.id.help_btn);
		((EditText) shadowOf(lastDialog()).getView()).setText("hello");
		press(lastDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "contact@appmaker.example" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("hello", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		click(R.id.help_btn);
		press(lastDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("http://appmaker.example/app-help/", nextStarted().getDataString());
	}

	@Test
	public void chartsNeedSixReadingsAndPassTheChosenType() {
		open();
		// Five readings are one too few: the button toasts wait_data and shows no dialog. After a
		// sixth, list item 0, 1 or 2 starts DataCharts with type level, temp or volt.
		for (int i = 0; i < 5; i++) {
			Prefs.readings.add(new Measurement(60 + i, 30 + i, 4000 + i, "10:0" + i));
		}
		click(R.id.show_graphs_btn);
		assertEquals(a.getString(R.string.wait_data), lastToast());
		assertNull(lastDialog());
		Prefs.readings.add(new Measurement(65, 35, 4005, "10:05"));
		String[] types = { "level", "temp", "volt" };
		for (int i = 0; i < 3; i++) {
			click(R.id.show_graphs_btn);
			shadowOf(lastDialog()).clickOnItem(i);
			idle();
			Intent chart = nextStarted();
			assertEquals(DataCharts.class.getName(), chart.getComponent().getClassName());
			assertEquals(types[i], chart.getStringExtra("type"));
		}
	}

	@Test
	public void powerUsageOpensWhereResolvedElseErrorToast() {
		open();
		click(R.id.show_usage_btn);
		assertEquals(a.getString(R.string.func_not_found), lastToast());
		assertNull(nextStarted());
		// Without an activity resolving ACTION_POWER_USAGE_SUMMARY the button toasts
		// func_not_found; registering one with the shadow package manager lets the intent start.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.settings";
		info.activityInfo.name = "PowerUsage";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY), info);
		click(R.id.show_usage_btn);
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, nextStarted().getAction());
	}

	@Test
	public void backClosesDrawerFirstThenExitsThroughTheAd() {
		open();
		click(R.id.options_btn);
		// The first back only closes the open drawer; the second finishes.
		back();
		assertFalse(drawer().isOpened());
		assertFalse(a.isFinishing());
		back();
		assertTrue(a.isFinishing());
	}

	@Test
	public void exitFinishesWithMobileCoreFirstAndForPremium() {
		// With KEY_MC_FIRST false, or with premium dated forever, one back finishes the activity
		// at once.
		edit().putBoolean(Prefs.KEY_MC_FIRST, false).commit();
		open().onBackPressed();
		assertTrue(a.isFinishing());
		edit().putBoolean("isPro", true).putString("proDate", "forever").commit();
		open().onBackPressed();
		assertTrue(a.isFinishing());
	}
}
