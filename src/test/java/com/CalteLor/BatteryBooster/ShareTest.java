/*
 * Robolectric tests of the share-for-credit screens. RemoveAds turns the "fb", "tw" and "gp"
 * preference counters into progress and starts a share screen for each checkbox. ShareTwitter and
 * Twitt sign in through a WebView against the server started by StandInServer.start(), and Gplus
 * shows a +1 button once connected. Preferences are written with edit() before an activity is
 * built or refreshed, so the activity reads them.
 */
package com.CalteLor.BatteryBooster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.CalteLor.BatteryBooster.util.BatteryApp;

import loopback.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import twitter4j.TwitterFactory;

public class ShareTest extends Host {

	/**
	 * Each call removes the recorded intent from Robolectric's queue, so consecutive calls see
	 * consecutive starts; null means nothing more was started.
	 */
	private static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	/**
	 * Robolectric's record of the last URL the WebView loaded, or null when it has loaded none.
	 */
	private static String loaded(WebView w) {
		return shadowOf(w).getLastLoadedUrl();
	}

	@Test
	public void removeAdsShowsStatusAndOffersEachShare() {
		RemoveAds a = Robolectric.buildActivity(RemoveAds.class).setup().get();
		assertEquals("0.0% completed...", text(a.getWindow().getDecorView(), R.id.percentLeft));
		a.findViewById(R.id.chFb).performClick();
		idle();
		assertEquals("com.facebook.LoginActivity", started(a));
		a.findViewById(R.id.chTw).performClick();
		assertEquals(ShareTwitter.class.getName(), started(a));
		a.findViewById(R.id.chGp).performClick();
		assertEquals(Gplus.class.getName(), started(a));
		// One credit of three gives progress 1 and 1/3 = 33.33%, shown as 33.3%. Refresh re-reads
		// the counters, so chTw becomes checked and chFb stays unchecked.
		edit().putInt("tw", 1).commit();
		a.findViewById(R.id.refresh_btn).performClick();
		assertTrue(checked(a, R.id.chTw));
		assertFalse(checked(a, R.id.chFb));
		assertEquals(1, ((ProgressBar) a.findViewById(R.id.progressBar1)).getProgress());
		assertEquals("33.3% completed...", text(a.getWindow().getDecorView(), R.id.percentLeft));
	}

	@Test
	public void allThreeCreditsGivePremiumForGood() {
		edit().putInt("fb", 1).putInt("gp", 1).commit();
		RemoveAds a = Robolectric.buildActivity(RemoveAds.class).setup().get();
		// Two of three credits are 66.67%, shown as 66.6%, so the percentage is cut to one decimal
		// rather than rounded.
		assertEquals("66.6% completed...", text(a.getWindow().getDecorView(), R.id.percentLeft));
		assertFalse(BatteryApp.prefs.getBoolean("isPro", false));
		assertTrue(checked(a, R.id.chFb) && checked(a, R.id.chGp) && !checked(a, R.id.chTw));
		// Once all three counters are set, clicking an already credited box starts no share
		// screen. It grants premium instead, with proDate "forever" and the success toast.
		edit().putInt("tw", 1).commit();
		a.findViewById(R.id.chGp).performClick();
		assertNull(started(a));
		assertTrue(checked(a, R.id.chTw) && checked(a, R.id.chGp));
		assertTrue(BatteryApp.prefs.getBoolean("isPro", false));
		assertEquals("forever", BatteryApp.prefs.getString("proDate", null));
		assertEquals(a.getString(R.string.premiumsuccess), lastToast());
	}

	@Test
	public void shareTwitterSignsInAndFailsWithoutCreditWhenRefused() throws Exception {
		StandInServer.start();
		ShareTwitter a = Robolectric.buildActivity(ShareTwitter.class).setup().get();
		WebView w = a.webView;
		// The sign-in page arrives asynchronously, so await polls until the WebView has loaded a
		// URL.
		assertTrue(await(() -> loaded(w) != null));
		assertTrue(loaded(w).startsWith("http://server.example/oauth/authenticate"));
		assertTrue(loaded(w).contains("oauth_token="));
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://server.example/next");
		assertEquals("http://server.example/next", loaded(w));
		// The app takes the androidboosters callback with verifier x. When the token exchange is
		// refused, it shows "Error", finishes and leaves "tw" at 0.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "androidboosters:///?oauth_verifier=x");
		assertTrue(await(() -> "Error".equals(lastToast())));
		assertTrue(a.isFinishing());
		assertEquals(0, BatteryApp.prefs.getInt("tw", 0));
	}

	@Test
	public void shareTwitterReusesSavedTokenAndFinishesWhenTweetRefused() throws Exception {
		StandInServer.start();
		// A saved token and secret skip sign-in, so the WebView never loads a page.
		edit().putString("accessToken", "t").putString("accessTokenSecret", "s").commit();
		ShareTwitter a = Robolectric.buildActivity(ShareTwitter.class).setup().get();
		assertTrue(await(a::isFinishing));
		assertNull(loaded(a.webView));
		assertEquals(0, BatteryApp.prefs.getInt("tw", 0));
	}

	@Test
	public void twittLoadsSignInUnlessLoggedIn() throws Exception {
		StandInServer.start();
		// When isTwitterLogedIn is true, Twitt skips the sign-in page and ends with an "Error"
		// toast and no credit. When it is false, the sign-in page loads in webView1.
		edit().putBoolean("isTwitterLogedIn", true).commit();
		Twitt in = Robolectric.buildActivity(Twitt.class).setup().get();
		assertTrue(await(in::isFinishing));
		assertEquals("Error", lastToast());
		assertNull(loaded(in.webView));
		assertEquals(0, BatteryApp.prefs.getInt("tw", 0));
		edit().putBoolean("isTwitterLogedIn", false).commit();
		Twitt a = Robolectric.buildActivity(Twitt.class).setup().get();
		assertSame(a.webView, a.findViewById(R.id.webView1));
		assertTrue(await(() -> loaded(a.webView) != null));
		assertTrue(loaded(a.webView).startsWith("http://server.example/oauth/authenticate"));
		assertTrue(loaded(a.webView).contains("oauth_token="));
	}

	@Test
	public void twittFinishesWithErrorWhenRequestTokenFails() throws Exception {
		TwitterFactory.getSingleton(); // twitter4j's defaults are read once: before the override
		// setProperty returns the earlier value, which the finally block puts back so later tests
		// reach the normal request-token URL. The request to port 1 is expected to fail.
		String url = System.setProperty("twitter4j.oauth.requestTokenURL", "http://server.example:1/");
		try {
			Twitt a = Robolectric.buildActivity(Twitt.class).setup().get();
			assertTrue(await(a::isFinishing));
			assertEquals("Error", lastToast());
			assertNull(loaded(a.webView));
		} finally {
			System.setProperty("twitter4j.oauth.requestTokenURL", url);
		}
	}

	@Test
	public void gplusShowsButtonWhenConnectedAndCreditsOnPlusOne() {
		// Only create() runs, so b_() is called directly as the connected callback to reveal the
		// button.
		Gplus a = Robolectric.buildActivity(Gplus.class).create().get();
		View b = a.findViewById(R.id.plus_one_button);
		assertEquals(View.GONE, b.getVisibility());
		a.b_();
		assertEquals(View.VISIBLE, b.getVisibility());
		b.performClick();
		assertEquals(1, BatteryApp.prefs.getInt("gp", 0));
		Intent plusOne = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, plusOne.getAction());
		assertTrue(plusOne.getDataString().endsWith("id=" + a.getPackageName()));
		assertTrue(a.isFinishing());
	}

	@Test
	public void gplusFinishesWhenConnectionFails() {
		// After start(), the Google+ client reports a failed connection, so the activity finishes
		// without credit.
		Gplus a = Robolectric.buildActivity(Gplus.class).create().start().get();
		assertTrue(a.isFinishing());
		assertEquals(0, BatteryApp.prefs.getInt("gp", 0));
	}
}
