/*
 * Tests premium access in BatteryBooster: the buttons, banner and notification extra that open
 * RemoveAds, rewarded-video credits that redeem for timed premium, the startup check that ends it,
 * and native ad cards. Ad SDK callbacks are driven by calling the listener fields the SDK classes
 * expose, such as IncentivizedAd.statusListener and NativeAd.fetchListener.
 */
package com.CalteLor.BatteryBooster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.CalteLor.BatteryBooster.extra.AppFlags;
import com.CalteLor.BatteryBooster.util.BatteryApp;
import com.CalteLor.BatteryBooster.util.Prefs;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.NativeAd;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class PremiumTest extends Host {

	/**
	 * The pattern these tests use to write and parse proDate.
	 */
	static final SimpleDateFormat F = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	static final String RA = RemoveAds.class.getName();

	static ActivityController<BatteryBooster> ctl(Intent i) {
		return Robolectric.buildActivity(BatteryBooster.class, i).setup();
	}

	static BatteryBooster main() {
		return ctl(null).get();
	}

	void started(String what) {
		Intent i = nextStarted();
		// Intents with a component are matched by class name, others by their data URI string.
		assertEquals(what, i.getComponent() == null ? i.getDataString() : i.getComponent().getClassName());
	}

	static StartAppNativeAd startApp(BatteryBooster a) {
		// Reads the activity's private startAppNativeAd field by reflection.
		return ReflectionHelpers.getField(a, "startAppNativeAd");
	}

	static void pro() {
		edit().putBoolean("isPro", true).putString("proDate", "forever").commit();
	}

	@Test
	public void premiumButtonBannerAndNotificationExtraOpenThePurchaseFlow() {
		BatteryBooster a = main();
		a.findViewById(R.id.premium_btn).performClick();
		started(RA);
		a.findViewById(R.id.r_ads_action).performClick();
		started(RA);
		a.findViewById(R.id.r_ads_close).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.remove_ads_layout).getVisibility());
		// Once premium, the same button opens a web page instead of RemoveAds.
		pro();
		a.findViewById(R.id.premium_btn).performClick();
		started("http://appmaker.example");
		edit().putBoolean("isPro", false).commit();
		// Only a button_id of buttons reacts: it toasts that the feature is premium and opens
		// RemoveAds; any other value starts nothing.
		ctl(new Intent().putExtra("button_id", "other"));
		assertNull(nextStarted());
		ctl(new Intent().putExtra("button_id", "buttons"));
		assertEquals("Notification Buttons is a PREMIUM Feature", lastToast());
		started(RA);
	}

	@Test
	public void withARewardedVideoThePurchaseDialogOffersShareOrVideo() {
		BatteryBooster a = main();
		// Marking a video available makes the premium button show a popup with share and video
		// options instead of opening RemoveAds directly.
		IncentivizedAd.statusListener.onAvailable("t");
		a.findViewById(R.id.premium_btn).performClick();
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		assertTrue(p.isShowing());
		assertNull(nextStarted());
		p.getContentView().findViewById(R.id.video_opt).performClick();
		assertEquals(a.getString(R.string.no_video_available), lastToast());
		p.getContentView().findViewById(R.id.share_opt).performClick();
		started(RA);
		assertFalse(p.isShowing());
	}

	@Test
	public void completedVideosAddCreditsThatRedeemForCreditsTimesHours() throws Exception {
		BatteryBooster a = main();
		// Each completed video shows a dialog: negative banks the credit, positive redeems all
		// banked credits, here two, for 2 × HOURS_WINDOW hours, stored as proMethod with proDate
		// set to now and credits reset to 0.
		IncentivizedAd.incentiveListener.onIncomplete("t");
		assertEquals("Video did not complete", lastToast());
		IncentivizedAd.incentiveListener.onComplete("t");
		lastDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(1, BatteryApp.prefs.getInt("videoCredits", 0));
		assertFalse(BatteryBooster.isPro());
		IncentivizedAd.incentiveListener.onComplete("t");
		int h = 2 * Prefs.HOURS_WINDOW;
		long now = System.currentTimeMillis();
		lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(BatteryBooster.isPro());
		assertEquals(h, BatteryApp.prefs.getInt("proMethod", 0));
		assertEquals(0, BatteryApp.prefs.getInt("videoCredits", -1));
		// proDate is checked against the time read before the press, within 5 s.
		assertEquals(now, F.parse(BatteryApp.prefs.getString("proDate", "")).getTime(), 5000);
		assertEquals(a.getString(R.string.premiumsuccess) + " (+" + h + "hs)", lastToast());
	}

	boolean proAfterStart(int hoursAgo, String date) {
		// proMethod 48 sets a 48-hour window: 49 hours old ends premium and clears proDate and
		// proMethod, 47 hours keeps it, and forever or an unparsable date also keep it.
		edit().putBoolean("isPro", true).putInt("proMethod", 48).putString("proDate",
				date != null ? date : F.format(new Date(System.currentTimeMillis() - hoursAgo * 3600000L))).commit();
		main();
		return BatteryBooster.isPro();
	}

	@Test
	public void startUpCheckEndsPremiumOnlyAfterItsHours() {
		assertFalse(proAfterStart(49, null));
		assertNull(BatteryApp.prefs.getString("proDate", null));
		assertEquals(0, BatteryApp.prefs.getInt("proMethod", -1));
		assertTrue(proAfterStart(47, null));
		assertTrue(proAfterStart(0, "forever"));
		assertTrue(proAfterStart(0, "not a date"));
	}

	@Test
	public void heyzapNativeAdFillsTheCardAndRefetchesOnlyAfterFiveSeconds() throws Exception {
		AppFlags.Toggles.adsEnabled = AppFlags.Toggles.heyzapEnabled = true;
		ActivityController<BatteryBooster> c = ctl(null);
		BatteryBooster a = c.get();
		assertNotNull(startApp(a).listener);
		// Clearing fetchListener shows whether resume fetches again: not within 5 s of the first
		// fetch, but after 6 s it does.
		NativeAd.fetchListener = null;
		c.pause().resume();
		assertNull(NativeAd.fetchListener);
		idleFor(6);
		c.pause().resume();
		NativeAd.fetchListener.onResponse(new NativeAd.FetchResponse(Arrays.asList(new NativeAd.Ad(
				new JSONObject().put("display_name", "T").put("description", "D")))), "t", null);
		View card = a.findViewById(R.id.native_layout);
		// await polls the main looper so the card can become visible after the callback returns.
		assertTrue(await(() -> card.getVisibility() == View.VISIBLE));
		assertEquals("T", text(card, R.id.native_title));
		assertEquals("D", text(card, R.id.native_desc));
	}

	@Test
	public void startAppNativeAdShowsButNoneForPremiumUsers() {
		AppFlags.Toggles.adsEnabled = AppFlags.Toggles.startAppEnabled = true;
		NativeAd.fetchListener = null;
		BatteryBooster a = main();
		assertNull(NativeAd.fetchListener);
		StartAppNativeAd s = startApp(a);
		// A dynamic proxy answers getTitle with S and every other method with null, enough for the
		// card's title.
		s.getNativeAds().add((NativeAdDetails) Proxy.newProxyInstance(NativeAdDetails.class.getClassLoader(),
				new Class<?>[] {NativeAdDetails.class}, (p, m, x) -> m.getName().equals("getTitle") ? "S" : null));
		s.listener.onReceiveAd(s);
		idle();
		View card = a.findViewById(R.id.native_layout);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals("S", text(card, R.id.native_title));
		// For premium users neither network is set up, even with both toggles on.
		pro();
		AppFlags.Toggles.heyzapEnabled = true;
		assertNull(startApp(main()).listener);
		assertNull(NativeAd.fetchListener);
	}
}
