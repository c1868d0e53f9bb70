/*
 * Grants the "isPro" status once the app has been shared three ways: a Facebook feed post,
 * ShareTwitter and Gplus. Each route sets its own preference flag, "fb", "tw" or "gp", to 1.
 * refreshStatus reads the three flags back, ticks the checkboxes and shows progress. When their
 * sum reaches 3 it writes the premium keys. UiLifecycleHelper is forwarded each lifecycle call,
 * including create, resume, pause, save, destroy and activity result, so the Facebook session
 * tracks this activity.
 */
package com.CalteLor.BatteryBooster;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.CalteLor.BatteryBooster.util.BatteryApp;
import com.CalteLor.BatteryBooster.util.Prefs;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.android.gms.common.e;

/**
 * Remove ads dialog
 * 
 */
public class RemoveAds extends Activity {

	private UiLifecycleHelper uiHelper;

	private String shareLink;

	private SharedPreferences prefs;
	/**
	 * The editor shared through BatteryApp; every write here is committed with apply().
	 */
	SharedPreferences.Editor prefsEditor;
	private ProgressBar progressBar;
	private CheckBox facebookBox;
	private CheckBox googleBox;
	private CheckBox twitterBox;

	/**
	 * Recomputed in each onResume. When false, tapping the Google checkbox records the step as
	 * done without any +1.
	 */
	private boolean playServicesAvailable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// With a null callback the helper reports no session changes here; the per-click
		// StatusCallback below reacts to the opened session instead.
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);

		setContentView(R.layout.removeads_activity);

		// Prefs
		prefs = BatteryApp.prefs;
		prefsEditor = BatteryApp.prefsEditor;

		shareLink = "https://play.google.com/store/apps/details?id="
				+ getPackageName();

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		facebookBox = (CheckBox) findViewById(R.id.chFb);
		twitterBox = (CheckBox) findViewById(R.id.chTw);
		googleBox = (CheckBox) findViewById(R.id.chGp);

		((Button) findViewById(R.id.refresh_btn))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						refreshStatus();
					}
				});

		// Click listeners for each type for shares
		facebookBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing true allows the login UI. The callback runs on session state changes,
				// and only an opened session leads to the feed dialog; other states are just
				// logged.
				Session.openActiveSession(RemoveAds.this, true,
						new Session.StatusCallback() {

							public void call(Session session,
									SessionState state, Exception exception) {
								if (session.isOpened()) {

									Bundle params = new Bundle();
									params.putString("name",
											"Battery Save Booster for Android");
									params.putString("caption",
											getString(R.string.fbcaption));
									params.putString("description",
											getString(R.string.fbdescription));
									params.putString("link", shareLink);
									params.putString("picture",
											"http://i.imgur.com/6VbFEwS.png");

									WebDialog feedDialog = new WebDialog.FeedDialogBuilder(
											RemoveAds.this,
											Session.getActiveSession(), params)
											.setOnCompleteListener(
													new WebDialog.OnCompleteListener() {

														public void onComplete(
																Bundle values,
																FacebookException error) {
															// There are three outcomes. No error with a post id
															// counts as a share and sets "fb". No error without
															// an id, or a cancel exception, is a user cancel.
															// Any other error is reported and leaves the flag
															// alone.
															if (error == null) {

																final String postId = values
																		.getString("post_id");
																if (postId != null) {
																	BatteryApp
																			.showToast(
																					RemoveAds.this,
																					"Posted story, id: "
																							+ postId,
																					BatteryApp.TYPE_SUCCESS);
																	prefsEditor
																			.putInt(
																					"fb",
																					1);
																	prefsEditor
																			.apply();
																	// Refreshes at once so the checkbox and progress
																	// show the new flag without leaving the screen.
																	refreshStatus();
																} else {
																	// User
																	// clicked
																	// the
																	// Cancel
																	// button
																	BatteryApp
																			.showToast(
																					RemoveAds.this,
																					"Publish cancelled",
																					BatteryApp.TYPE_INFO);
																}
															} else if (error instanceof FacebookOperationCanceledException) {
																// User clicked
																// the
																// "x" button
																BatteryApp
																		.showToast(
																				RemoveAds.this,
																				"Publish cancelled",
																				BatteryApp.TYPE_INFO);
															} else {
																// Generic,
																// ex:
																// network error
																BatteryApp
																		.showToast(
																				RemoveAds.this,
																				"Error posting story",
																				BatteryApp.TYPE_ERROR);
															}
														}
													}).build();
									feedDialog.show();

								} else {
									// error opening active session
									Prefs.debugLog();
								}
							}
						});

			}
		});

		twitterBox.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// ShareTwitter writes "tw" itself; this screen picks the flag up through
				// refreshStatus in onResume when the user returns.
				Intent myIntent = new Intent(RemoveAds.this, ShareTwitter.class);
				startActivity(myIntent);
			}
		});

		googleBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag is stored, but the checkbox only changes at the next refreshStatus, for
				// example on resume or from the refresh button.
				if (!playServicesAvailable) {
					// no google services, skip this one
					prefsEditor.putInt("gp", 1);
					prefsEditor.apply();
				} else if (prefs.getInt("gp", 0) == 1) {
					refreshStatus();
				} else {
					Intent myIntent = new Intent(RemoveAds.this, Gplus.class);
					startActivity(myIntent);
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();

		// Runs on every return to this screen, which is how results from ShareTwitter and Gplus
		// appear.
		refreshStatus();

		// A return of 0 sets the flag true; any other value sets it false.
		if (e.a(getApplicationContext()) == 0)
			playServicesAvailable = true;
		else
			playServicesAvailable = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing the result to the helper lets the Facebook SDK complete login flows started by
		// openActiveSession.
		uiHelper.onActivityResult(requestCode, resultCode, data,
				new FacebookDialog.Callback() {

					@Override
					public void onError(FacebookDialog.PendingCall pendingCall,
							Exception error, Bundle data) {
						String.format("Error: %s", error.toString());
						Prefs.debugLog();
					}

					@Override
					public void onComplete(
							FacebookDialog.PendingCall pendingCall, Bundle data) {

						Prefs.debugLog();
					}

				});
	}

	/**
	 * Rebuilds the screen from the stored flags alone, so it can be called any number of times.
	 */
	final void refreshStatus() {
		int fb = prefs.getInt("fb", 0);
		int tw = prefs.getInt("tw", 0);
		int gp = prefs.getInt("gp", 0);

		boolean fbChecked = fb > 0;
		boolean twChecked = tw > 0;
		boolean gpChecked = gp > 0;

		facebookBox.setChecked(fbChecked);
		twitterBox.setChecked(twChecked);
		googleBox.setChecked(gpChecked);

		// Each flag is written only as 1, so the total runs 0..3. For example, fb=1 and gp=1 give
		// 2 and the label "66.6% completed...".
		int total = fb + tw + gp;

		// With nothing shared, the bar animates indeterminately instead of showing as empty.
		if (total == 0)
			progressBar.setIndeterminate(true);
		else
			progressBar.setIndeterminate(false);

		((TextView) findViewById(R.id.percentLeft)).setText(33.3 * total
				+ "% completed...");

		Prefs.debugLog();

		// Progress is the raw count 0..3, not the percentage shown in the label.
		progressBar.setProgress(fb + tw + gp);

		// all are verified, apply premium status
		if (total == 3) {
			prefsEditor.putBoolean("isPro", true).apply();
			prefsEditor.putString("proDate", "forever").apply();
			BatteryApp.showToast(this, getString(R.string.premiumsuccess),
					BatteryApp.TYPE_SUCCESS);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the helper's state with the activity's state so the session survives recreation.
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}
}
