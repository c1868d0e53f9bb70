package com.CalteLor.BatteryBooster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.CalteLor.BatteryBooster.util.BatteryApp;
import com.CalteLor.BatteryBooster.util.Prefs;

import java.util.Random;

import twitter4j.Location;
import twitter4j.ResponseList;
import twitter4j.Trends;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter share activity
 * 
 */
public class ShareTwitter extends Activity {

	RequestToken requestToken;

	/**
	 * Static so the static findWoeid can reach it; each onCreate replaces it with a new instance.
	 */
	private static Twitter twitter;

	private SharedPreferences prefs;

	WebView webView;

	private ProgressDialog progressDialog;

	private String tweetMessage;
	private String shareUrl;

	/**
	 * Set only by tweetTrends after updateStatus succeeds; both tasks read it in onPostExecute to
	 * choose the outcome.
	 */
	private boolean tweeted = false;

	// ** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Prefs.debugLog();

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.webView = new WebView(this);

		setContentView(webView);

		webView.setWebViewClient(new AuthWebClient());

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading");
		progressDialog.setIndeterminate(true);
		// Not cancelable, so the user waits out each network step. Each task shows it in
		// onPreExecute, and it is dismissed when a page finishes loading or a task ends.
		progressDialog.setCancelable(false);

		// get shared prefs
		prefs = BatteryApp.prefs;

		Prefs.debugLog();

		// use twitter4j library to access twitter
		twitter = new TwitterFactory().getInstance();

		Prefs.debugLog();

		twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY",
				"YOUR_TWITTER_CONSUMER_SECRET");

		Prefs.debugLog();

		shareUrl = "https://play.google.com/store/apps/details?id="
				+ getPackageName();
		// get shared string from random
		tweetMessage = new Random().nextBoolean() ? getString(R.string.twmessage)
				: getString(R.string.twmessage2);

		// Network calls run on a worker thread; the WebView is touched only through runOnUiThread.
		new AuthTask().execute();

	}

	private final class AuthWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true for every URL keeps navigation inside this WebView. The callback URL
			// is never loaded, only parsed for its verifier.
			if (url != null && url.startsWith("androidboosters:///")) {
				new VerifyTask().execute(url);
			} else {
				view.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressDialog.dismiss();
		}

	}

	private final class AuthTask extends AsyncTask<Object, Object, String> {

		@Override
		public void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {

			Prefs.debugLog();

			// if we have a token, lets try it
			if (prefs.contains("accessToken")) {

				Prefs.debugLog();

				String token = prefs.getString("accessToken", null);
				String tokenSecret = prefs.getString("accessTokenSecret", null);
				AccessToken accessToken = new AccessToken(token, tokenSecret);

				twitter.setOAuthAccessToken(accessToken);

				Prefs.debugLog();

				tweetTrends();

			} else {

				Prefs.debugLog();

				try {

					Prefs.debugLog();

					// get request token
					requestToken = twitter
							.getOAuthRequestToken("androidboosters:///");

					Prefs.debugLog();
					// WebView calls must run on the UI thread, while doInBackground runs on a
					// worker.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(requestToken.getAuthenticationURL());
						}
					});

				} catch (TwitterException e) {
					finish();
				}

			}
			// The result is ignored; onPostExecute decides by tweeted alone. On the login path
			// tweeted is still false here, so the activity stays open on the page.
			return "";
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if (tweeted) {
				BatteryApp.showToast(ShareTwitter.this,
						"Shared to twitter successfully", BatteryApp.TYPE_SUCCESS);
				finish();
			}
		}

	}

	private final class VerifyTask extends
			AsyncTask<String, Object, Boolean> {

		@Override
		public void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// get verifier
			String url = params[0];

			// Every early return leaves tweeted false, so onPostExecute shows "Error" and then
			// finishes.
			if (url == null || url.isEmpty()) {
				Prefs.debugLog();
				finish();
				return true;
			}

			Uri uri = Uri.parse(url);

			if (uri == null
					|| !uri.toString().startsWith("androidboosters:///")) {
				return true;
			}
			String verifier = uri.getQueryParameter("oauth_verifier");

			if (verifier == null || verifier.isEmpty()) {
				Prefs.debugLog();
				finish();
				return true;
			}

			// get access token
			AccessToken accessToken;
			try {
				// Needs the requestToken that AuthTask stored in this same activity instance.
				accessToken = twitter.getOAuthAccessToken(requestToken,
						verifier);
				twitter.setOAuthAccessToken(accessToken);

				String token = accessToken.getToken();
				String tokenSecret = accessToken.getTokenSecret();

				// save to shared prefs
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("accessToken", token);
				editor.putString("accessTokenSecret", tokenSecret);
				// Saved so the next run takes AuthTask's stored-token path and skips the browser.
				editor.apply();

				Prefs.debugLog();

				tweetTrends();

			} catch (TwitterException e) {
				finish();
			}

			return true;
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (tweeted) {
				BatteryApp.showToast(ShareTwitter.this,
						"Shared to twitter successfully", BatteryApp.TYPE_SUCCESS);
			} else {
				BatteryApp.showToast(ShareTwitter.this, "Error",
						BatteryApp.TYPE_ERROR);
			}
			// Closes in every case, unlike AuthTask, which closes only after a tweet.
			finish();
		}

	}

	/**
	 * Listener to handle button click event
	 * 
	 * @param v
	 */
	public void buttonTweet(View v) {
		Prefs.debugLog();
		tweetTrends();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Prefs.debugLog();
	}

	/**
	 * Queery for twitters current top keyword in US and tweets it out
	 */
	private void tweetTrends() {
		try {
			String trendName = "United States";

			// Looks the place up by its display name. If no listed place matches, the fixed id
			// below is used.
			Integer woeid = findWoeid(trendName);
			if (woeid == null) {
				Prefs.debugLog();
				woeid = 2459115;
			}

			Trends trends = twitter.getPlaceTrends(woeid);
			// Only the first trend in the returned list is used.
			String trendingTerm = trends.getTrends()[0].getName();

			Prefs.debugLog();

			// The tweet is the message, the trend and the store link, separated by single spaces.
			twitter.updateStatus(tweetMessage + " " + trendingTerm + " "
					+ shareUrl);

			// Mark this as successful on prefs
			prefs.edit().putInt("tw", 1).apply();
			tweeted = true;

		} catch (TwitterException e) {
			finish();
		}
	}

	/**
	 * Finds the WOEID of the first Location object responded by Twitter that
	 * matches the given {@code trendName}. twitter.getAvailableTrends().get(0)
	 * is not necessarily a trend in the US
	 * 
	 * @param trendName
	 * @return The WOEID or {@code null} if not found.
	 */
	@SuppressLint("DefaultLocale")
	private static Integer findWoeid(String trendName) {
		try {
			ResponseList<Location> availableTrends = twitter
					.getAvailableTrends();
			int woeid = 0;

			for (Location location : availableTrends) {
				// Both names are lowercased, so "UNITED STATES" matches "United States". The
				// default locale is used, which the annotation suppresses the lint warning for.
				if (location.getName().toLowerCase()
						.equals(trendName.toLowerCase())) {
					woeid = location.getWoeid();
					break;
				}
			}

			// woeid stays 0 unless the loop found a match, so 0 becomes null and a positive id is
			// boxed.
			return woeid > 0 ? Integer.valueOf(woeid) : null;

		} catch (TwitterException e) {
			e.printStackTrace();
			Prefs.debugLog();
		}

		return null;
	}
}
