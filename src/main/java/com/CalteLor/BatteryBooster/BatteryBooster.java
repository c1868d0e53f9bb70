package com.CalteLor.BatteryBooster;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.CalteLor.BatteryBooster.extra.AppFlags;
import com.CalteLor.BatteryBooster.svc.BatteryBoosterServiceReceiver;
import com.CalteLor.BatteryBooster.util.AdImageLoader;
import com.CalteLor.BatteryBooster.util.BatteryApp;
import com.CalteLor.BatteryBooster.util.Prefs;
import com.CalteLor.BatteryBooster.util.CountDownTimer2;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.InterstitialAd;
import com.heyzap.sdk.ads.NativeAd;
import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

@SuppressLint("SimpleDateFormat")
public class BatteryBooster extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	/** Activity Instance **/
	BatteryBooster activity;
	/** Log Tag for this class **/
	public static String logTag = "BatteryBooster Main Activity";
	/** The toggle button to start the analysis on button press **/
	private ToggleButton toggleButton;
	/** The TextView that shows the current battery level percent **/
	private TextView batteryPercentText;
	/** The TextView that shows current state of the app **/
	private TextView buttonStateText;
	/** The TextView that shows current voltage **/
	private TextView voltageText;
	/** The TextView that shows current temperature **/
	private TextView temperatureText;
	/** The TextView that shows current battery state **/
	private TextView statusText;
	/** The TextView that shows current battery technology name **/
	private TextView techText;
	/** The TextView that shows current battery health **/
	private TextView healthText;
	/** Slider Button that closes the slider **/
	private Button closeSliderButton;
	/** The button that opens the app's options **/
	private ImageView optionsButton;
	/** The button that opens the app's premium menu **/
	private ImageView premiumButton;
	/** The button that opens the app's contact dialog **/
	private ImageView helpButton;
	/** The ImageView that shows current battery level in picture **/
	private ImageView batteryPic;
	/** The Sliding Drawer UI Component **/
	SlidingDrawer drawer;
	/** Analyzing Dialog, dismissed after 5 seconds **/
	ProgressDialog progressDialog;
	/** The Handler that updates the UI **/
	private Handler handler;
	/** Counter that updates refreshes **/
	private int refreshCount = 0;
	/** Did user change any data value? **/
	private boolean dataChanged = false;
	String message = "";
	String label = "";

	ImageView nativeIcon;
	TextView nativeTitle;
	TextView nativeDesc;
	LinearLayout nativeLayout;

	Button nativeButton;

	PopupWindow premiumPopup;

	/** Check if has video ad to show **/
	boolean hasVideoAd = false;

	private ArrayList<NativeAdDetails> nativeAds;

	private StartAppNativeAd startAppNativeAd = new StartAppNativeAd(this);

	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Hide Title Bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title-bar request just above must stay ahead of setContentView further down, because
		// Android rejects window features once content has been added.
		super.onCreate(savedInstanceState);
		activity = this;
		
		//Start Heyzap
		String[] adIds = getString(R.string.xids).split(":");
		// R.string.xids must hold at least two colon-separated parts: adIds[1] goes to Heyzap here
		// and adIds[0] to MobileCore below. Without a colon, adIds[1] throws and onCreate fails.
		HeyzapAds.start(adIds[1], this);
		
		//Start StartApp
		StartAppSDK.init(this, getString(R.string.alphadid), getString(R.string.betaaid), false);
		
		// Start MobileCore
		if (getIntent().getExtras() != null) {
			Prefs.debugLog();
			// MobileCore is initialised only when the launching intent carries extras, so a plain
			// launch shows no MobileCore units.
			MobileCore.init(this, adIds[0], MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL, MobileCore.AD_UNITS.STICKEEZ);
			boolean first = new Random().nextBoolean();
			// A coin flip stored here decides which network shows the exit ad. The readers default
			// to true, so Heyzap goes first until this has been written once.
			BatteryApp.prefsEditor.putBoolean(Prefs.KEY_MC_FIRST, first).apply();
			
			try {
				String btnIntent = getIntent().getExtras().getString("button_id");
				// The extra "buttons" opens the purchase flow straight away; the try block keeps a
				// malformed extra from stopping onCreate.
				if (btnIntent != null && btnIntent.equals("buttons")) {
					BatteryApp
							.showToast(activity,
									"Notification Buttons is a PREMIUM Feature",
									BatteryApp.TYPE_INFO);
					showPurchaseDialog();
					Prefs.debugLog();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Prefs.debugLog();
		}

		// Premium can expire: proDate and proMethod are written when a video reward is accepted
		// and checked once per onCreate.
		if (isPro()) {
			// Show if need to Reset
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"MM/dd/yyyy HH:mm:ss");

			// The current time is formatted and parsed back so both dates lose their milliseconds
			// and share the same "MM/dd/yyyy HH:mm:ss" pattern used when proDate is written.
			String current_date = dateFormat.format(new Date());

			String proDate = BatteryApp.prefs.getString("proDate", null);

			// Check if FOREVER
			if (proDate != null && !proDate.equals("forever")) {
				// A null proDate or the literal "forever" skips the check, and a parse failure is
				// only logged, so in those cases premium is kept.
				try {

					Date d1 = dateFormat.parse(current_date);
					Date d2 = dateFormat.parse(proDate);

					// in milliseconds
					long diff = d1.getTime() - d2.getTime();

					// total elapsed hours
					long diffHours = diff / (60 * 60 * 1000);

					Prefs.debugLog();

					int proHours = BatteryApp.prefs.getInt("proMethod", 1);

					// diffHours is truncated, so 25h59m counts as 25. Expiry needs strictly more
					// than proMethod hours: with 24, premium still holds at 24h59m and ends at
					// 25h. Math.abs also ends premium when proDate lies that far in the future.
					if (Math.abs(diffHours) > proHours) {
						BatteryApp.prefsEditor.putBoolean("isPro", false).apply();
						// Putting null removes the key, so the next check sees no proDate at all.
						BatteryApp.prefsEditor.putString("proDate", null).apply();
						BatteryApp.prefsEditor.putInt("proMethod", 0).apply();
					}

					Prefs.debugLog();
					Prefs.debugLog();
					Prefs.debugLog();
					Prefs.debugLog();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		setContentView(R.layout.activity_battery_booster);

		// The preferences file name must be set before addPreferencesFromResource, so the settings
		// screen reads and writes Prefs.PREFS_NAME. The change listener is registered on that
		// same file.
		getPreferenceManager().setSharedPreferencesName(Prefs.PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		// Initiate UI
		toggleButton = (ToggleButton) findViewById(R.id.toggleBtn);
		batteryPercentText = (TextView) findViewById(R.id.batPercent2);
		buttonStateText = (TextView) findViewById(R.id.buttonState2);
		optionsButton = (ImageView) findViewById(R.id.options_btn);
		helpButton = (ImageView) findViewById(R.id.help_btn);
		premiumButton = (ImageView) findViewById(R.id.premium_btn);
		drawer = (SlidingDrawer) findViewById(R.id.drawer);
		batteryPic = (ImageView) findViewById(R.id.batteryPic);
		healthText = (TextView) findViewById(R.id.health);
		statusText = (TextView) findViewById(R.id.statusNow);
		temperatureText = (TextView) findViewById(R.id.temperature);
		voltageText = (TextView) findViewById(R.id.voltage);
		techText = (TextView) findViewById(R.id.tech);
		closeSliderButton = (Button) findViewById(R.id.closeSlider);

		// ImageViews
		nativeIcon = (ImageView) findViewById(R.id.native_icon);
		// TextViews
		nativeTitle = (TextView) findViewById(R.id.native_title);
		nativeDesc = (TextView) findViewById(R.id.native_desc);
		// Button
		nativeButton = (Button) findViewById(R.id.native_btn);
		// Layout
		nativeLayout = (LinearLayout) findViewById(R.id.native_layout);

		// Show Slider
		if (! isPro()) {
			StartAppAd.showSlider(activity);
		}
		
		// Toast App Version on Click
		findViewById(R.id.titleImg).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				if (Prefs.debugMode) {
					BatteryApp.showToast(activity, "DEBUG", BatteryApp.TYPE_INFO);
				} else
					BatteryApp.showToast(
							activity,
							"Battery Save Booster for Android \n Ver. "
									+ "1.95", BatteryApp.TYPE_INFO);
			}
		});

		// Add Action Listeners and Methods
		Button refresh = (Button) findViewById(R.id.refresh_9);
		Button refresh_2 = (Button) findViewById(R.id.refresh_9_2);

		refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// Refresh Information
				updateBatteryInfo();

			}
		});
		
		refresh_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// Refresh Information
				updateBatteryInfo();

			}
		});

		// Show Data Charts
		findViewById(R.id.show_graphs_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {

						// Charts open only once more than five entries exist, i.e. at least six
						// samples.
						if (Prefs.readings.size() > 5) {

							// Show Dialog to choose which data chart to view
							showDataChartsDialog();
						} else {

							// Wait for more data
							BatteryApp
									.showToast(
											activity,
											getString(R.string.wait_data),
											BatteryApp.TYPE_INFO);
						}
					}
				});

		// Show Power Usage Button Function
		findViewById(R.id.show_usage_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {

						Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
						PackageManager manager = getPackageManager();
						// resolveActivity is checked first because startActivity throws when no
						// activity handles the power-usage summary, as on some devices.
						boolean isIntentSafe = manager.resolveActivity(intent,
								0) != null;
						if (isIntentSafe) {
							startActivity(intent);
						} else {
							BatteryApp.showToast(
									activity,
									getString(R.string.func_not_found),
									BatteryApp.TYPE_ERROR);
						}
					}
				});

		// Create Progress Dialog
		progressDialog = new ProgressDialog(this);
		// The dialog cannot be cancelled, so it stays up for the whole countdown and is dismissed
		// only in onFinish.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Analyzing...");

		// Get App toggle on/off Status From Preferences
		boolean state = BatteryApp.prefs.getBoolean("isActive", false);
		// The saved state is applied before the change listener is attached, so restoring
		// "isActive" does not start an analysis on every launch.
		toggleButton.setChecked(state);

		// Update Toggle Text
		updateToggleText();

		// Setup Toggle listener btn to do something on check/uncheck
		toggleButton
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean state) {

						// put current state into prefEditor
						BatteryApp.prefsEditor.putBoolean("isActive", state).apply();

						// Start Analysis
						if (state) {

							// The state has already been saved above, so the label and the stored
							// value agree even if the analysis is interrupted.
							updateToggleText();
							startAnalysis();

						} else {

							// Update Perms Text
							updateToggleText();

						}

						Prefs.debugLog();

					}
				});

		// Options Button Function
		optionsButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (drawer.isOpened()) {
					drawer.animateClose();

				} else {
					drawer.animateOpen();

				}

			}

		});

		// Show Contact Form Dialog
		helpButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				showContactDialog();
			}

		});

		// Show Premium Dialog
		premiumButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (isPro()) {
					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://appmaker.example"));
					startActivity(i);

				} else
					showPurchaseDialog();

			}

		});

		closeSliderButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				onBackPressed();
			}

		});

		// Find Views
		LinearLayout adsAction = (LinearLayout) findViewById(R.id.r_ads_action);
		TextView adsClose = (TextView) findViewById(R.id.r_ads_close);
		adsAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// Start Remove Ads Activity
				showPurchaseDialog();

			}
		});

		adsClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// Hide Remove Ads Layout
				((LinearLayout) findViewById(R.id.remove_ads_layout))
						.setVisibility(View.GONE);

			}
		});

		// Create new handler to update UI views
		handler = new Handler();

		// Start Updating UI Views
		refreshTask.run();
	
		// Show MobileCore Sticky Ad
		if (! isPro()) {
			MobileCore.setAdUnitEventListener(new AdUnitEventListener() {
				
				@Override
				public void onAdUnitEvent(MobileCore.AD_UNITS adUnits, AdUnitEventListener.EVENT_TYPE eventType) {
					// The sticky ad is shown only after MobileCore reports the STICKEEZ unit
					// ready; this listener is set only for non-premium users.
					if (adUnits == MobileCore.AD_UNITS.STICKEEZ) {
						if (eventType == AdUnitEventListener.EVENT_TYPE.AD_UNIT_READY) {
							MobileCore.showStickee(activity);
							}
					}
				}
			});
		}
		
	
		// Menu
		
		// Remove Ads Listener
		findPreference("removeAds").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					
					@Override
					public boolean onPreferenceClick(Preference preference) {
						
						// Show Remove Ads Dialog
						if (! isPro()) {
							showPurchaseDialog();
						}
						
						
						// Returning false lets the preference framework carry on with its default
						// click handling.
						return false;
					}
				});
		
		// Contact US Listener
		findPreference("contactUs").setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(
					Preference preference) {
				// Show Contact Form
				showContactDialog();
				return false;
			}
		});
		
		// Offer RAM Booster
		findPreference("auto_kill").setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Ask to install the app
				AlertDialog	dialog = new AlertDialog.Builder(activity).setMessage(R.string.ram_dialog).setPositiveButton(getString(R.string.install_now), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface di, int which) {
						// Open Google Play
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=us.rambooster.turbolaunch"));
						startActivity(intent);
						
					}
				}).setNegativeButton(getString(android.R.string.cancel), null).create();
				
				dialog.show();
				return false;
			}
		});
		
		// App Help
		findPreference("app_help").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						// App Help
						Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://appmaker.example/app-help/"));
						startActivity(i);
						return false;
					}
				});
		
		// Fetch incentivized ad
		IncentivizedAd.fetch();
		
		// Set listener for incentivized ads
		IncentivizedAd.setOnStatusListener(new HeyzapAds.OnStatusListener() {
			
			@Override
			public void onShow(String tag) {
				Prefs.debugLog();
				
			}
			
			@Override
			public void onHide(String tag) {
				Prefs.debugLog();
				
			}
			
			@Override
			public void onFailedToShow(String tag) {
				Prefs.debugLog();
				
			}
			
			@Override
			public void onFailedToFetch(String tag) {
				Prefs.debugLog();
				
			}
			
			@Override
			public void onClick(String tag) {
				Prefs.debugLog();
				
			}
			
			@Override
			public void onAvailable(String tag) {
				Prefs.debugLog();
				// hasVideoAd decides whether showPurchaseDialog offers the video popup or goes
				// straight to RemoveAds.
				hasVideoAd = true;
				
			}

			@Override
			public void onAudioStarted() {
				
			}

			@Override
			public void onAudioFinished() {
				
			}
		});
		
		// Create Incentive Result Listener
		IncentivizedAd.setOnIncentiveResultListener(new HeyzapAds.OnIncentiveResultListener() {
			
			@Override
			public void onIncomplete(String tag) {
				Prefs.debugLog();
				BatteryApp.showToast(activity, "Video did not complete", BatteryApp.TYPE_ERROR);
				
			}
			
			@Override
			public void onComplete(String id) { // We successfully watched the ad
				
				Prefs.debugLog();
				hasVideoAd = false;
				
				// Prepare to add another video credit
				int numCredits = BatteryApp.prefs.getInt("videoCredits", 0) + 1;
				
				// Credits build up across videos until one is redeemed. The reward is
				// Prefs.HOURS_WINDOW times the credit count in hours, so three credits give three
				// times Prefs.HOURS_WINDOW hours.
				BatteryApp.prefsEditor.putInt("videoCredits", numCredits).apply();
				
				// Value to add in hours
				final int hours = Prefs.HOURS_WINDOW * numCredits;
				
				// Show Dialog to Buy Premium
				AlertDialog dialog = new AlertDialog.Builder(activity)
						.setMessage(getString(R.string.video_1) + " " + numCredits + " " + getString(R.string.video_2) + " " + hours + " " + getString(R.string.video_3))
						.setPositiveButton(getString(R.string.remads_thisapp) + " (" + hours + "hs)",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface d, int which) {

										SimpleDateFormat dateFormat = new SimpleDateFormat(
												"MM/dd/yyyy HH:mm:ss");

										Date date = new Date();
										String current_date = dateFormat
												.format(date);

										// Set Prefs
										BatteryApp.prefsEditor.putInt("proMethod", hours)
												.apply();
										// proMethod and proDate must use the same pattern and
										// meaning that the onCreate expiry check parses: hours
										// allowed, and the start time.
										BatteryApp.prefsEditor.putString("proDate",
												current_date).apply();
										BatteryApp.prefsEditor.putBoolean("isPro",
												true).apply();

										// Reset Video Credits to 0
										BatteryApp.prefsEditor.putInt("videoCredits", 0).apply();
										
										// Create Runnable
										activity.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												try {
													
													// Show Success
													BatteryApp.showToast(activity, getString(R.string.premiumsuccess) + " (+" + hours + "hs)", BatteryApp.TYPE_SUCCESS);
													
													// Hide Mobile Core Sticky Ad
													if (MobileCore.isStickeeShowing()) {
														MobileCore.hideStickee();
													}
													
												} catch (Exception e) {
													e.printStackTrace();
												}
												
											}
										});
										
									}

								})
						.setNegativeButton(getString(R.string.accumulate), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface di, int which) {
								
								// Re-Fetch Video Ad for next use
								IncentivizedAd.fetch();
							}
						})
						.create();
				dialog.show();
			}
		});
	
	}
	


	/** Method that shows the Dialog to select the data you want to view **/
	private void showDataChartsDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setItems(new CharSequence[] { "Battery Level", "Temperature",
				"Voltage" }, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface d, int index) {

				Intent intent = new Intent(activity, DataCharts.class);

				// The index follows the order of the item array above; "level", "temp" and "volt"
				// are the type values passed to DataCharts.
				if (index == 0) {

					// Show Battery Level Data
					intent.putExtra("type", "level");

				} else if (index == 1) {

					// Show Temperature Data
					intent.putExtra("type", "temp");

				} else if (index == 2) {

					// Show Voltage Data
					intent.putExtra("type", "volt");

				}

				// Start Activity
				startActivity(intent);

			}

		});
		dialog.create().show();

	}
	
	/** Method to shows Contact US Dialog **/
	private void showContactDialog() {
		final EditText text = new EditText(activity);
		text.setMinLines(3);
		text.setHint(getString(R.string.enter_message));
		new AlertDialog.Builder(activity)
				.setTitle(getString(R.string.contactUs))
				.setView(text)
				.setPositiveButton(getString(R.string.submit),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface di,
									int which) {

								// Send Mail Intent
								Intent i = new Intent(Intent.ACTION_SEND);
								i.setType("message/rfc822");
								i.putExtra(Intent.EXTRA_EMAIL,
										new String[] { "contact@appmaker.example" });
								// The subject carries Prefs.lastRefresh labelled as UID and the
								// current country, so replies can be matched to a device.
								i.putExtra(
										Intent.EXTRA_SUBJECT,
										getString(R.string.app_name)
												+ "[UID]:"
												+ Prefs.lastRefresh
												+ " - " + Prefs.currentCountry);
								i.putExtra(Intent.EXTRA_TEXT, text.getText());

								startActivity(Intent.createChooser(i,
										"Send Email"));

							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface di,
									int which) {

							}
						}).setNeutralButton(getString(R.string.app_help), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface di, int which) {
								// App Help
								Intent i = new Intent(Intent.ACTION_VIEW,
										Uri.parse("http://appmaker.example/app-help/"));
								startActivity(i);
								
							}
						}).show();
	}
	
	// Is the premium popup showing?
	boolean premiumPopupShowing = false;
	
	// Show Purchase Dialog
	private void showPurchaseDialog() {
		
		if (hasVideoAd) {
			// Inflate popup view
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.premium_dialog,
					(ViewGroup) activity.findViewById(R.id.premium_dialog_root));
			int width = RelativeLayout.LayoutParams.FILL_PARENT;
			int height = RelativeLayout.LayoutParams.WRAP_CONTENT;

			// Create New Window
			premiumPopup = new PopupWindow(layout, width, height, true);
			premiumPopup.setAnimationStyle(android.R.style.Animation_Dialog);
			// PopupWindow needs a non-null background for outside touches and the back key to
			// dismiss it; an empty BitmapDrawable provides one.
			premiumPopup.setBackgroundDrawable(new BitmapDrawable());
			premiumPopup.setOutsideTouchable(true);
			premiumPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
			// The flag is cleared only in the dismiss listener, so it tracks every way the popup
			// can close.
			premiumPopupShowing = true;
			premiumPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					premiumPopupShowing = false;
					
				}
			});
		
			// Layout Opts
			RelativeLayout shareOpt = (RelativeLayout) layout.findViewById(R.id.share_opt);
			RelativeLayout videoOpt = (RelativeLayout) layout
					.findViewById(R.id.video_opt);
			
			shareOpt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					// Start Remove Ads Activity
					Intent intent = new Intent(activity, RemoveAds.class);
					startActivity(intent);
					premiumPopup.dismiss();

				}
			});

			// Video Opt
			videoOpt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					// Availability is checked again on click because hasVideoAd may be stale by
					// the time the option is tapped.
					if (IncentivizedAd.isAvailable()) {
						IncentivizedAd.display(activity);
					} else {
						BatteryApp.showToast(activity, getString(R.string.no_video_available), BatteryApp.TYPE_ERROR);
					}

				}
			});
			
		// If no video ready to show, show direct Premium Menu
		} else {
			
			// Start Activity
			Intent intent = new Intent(activity, RemoveAds.class);
			startActivity(intent);
		}		

	}

	/** Shows the analyzing progress for 5 seconds, then the result dialog **/
	private void startAnalysis() {

		// Show progress dialog
		progressDialog.show();

		// Initiate 5 second counter timer
		CountDownTimer2 counter = new CountDownTimer2(5000L, 1000L) {

			// The total time is 5000 ms and the interval 1000 ms; every tick rewrites the same
			// message.
			@Override
			public void onTick() {

				// Update Progress Dialog - Analyzing
				progressDialog.setMessage(getString(R.string.analyzing));

			}

			@Override
			public void onFinish() {

				// Dismiss Progress Dialog
				progressDialog.dismiss();

				// Show Alert Dialog - Completed
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				// The result dialog appears only after the progress dialog is dismissed, so the
				// two never overlap.
				dialog.setMessage(getString(R.string.saving1));
				dialog.setPositiveButton(getString(R.string.rate),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface di,
									int which) {

								// Rate Go to Market
								boolean hasRated = BatteryApp.prefs.getBoolean("hasRated",
										false);

								// The store opens at most once; hasRated is set only after
								// startActivity returns.
								if (hasRated == true) {
									BatteryApp
											.showToast(
													activity,
													"Already Rated",
													BatteryApp.TYPE_SUCCESS);
								} else {

									Intent intent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id="
													+ getApplicationContext()
															.getPackageName()));
									startActivity(intent);

									// Set Rated to True

									BatteryApp.prefsEditor.putBoolean("hasRated",
											true).apply();

								}

							}
						});
				dialog.setNegativeButton(getString(R.string.exit),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface di,
									int which) {

								
								// Premium users exit directly. Others go through an exit ad whose
								// callbacks call finish.
								if (isPro()) {
									finish();
								} else {
									
									boolean mc_first = BatteryApp.prefs.getBoolean(Prefs.KEY_MC_FIRST, true);
									if (mc_first) { // Heyzap First
										showHeyzapExit();
									} else { // MobileCore
										showMobileCoreExit();
									}
									
									
								}

							}
						});
				dialog.setNeutralButton(getString(R.string.config),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface di,
									int which) {

								// Open Drawer
								if (!drawer.isOpened()) {
									drawer.animateOpen();
								}

							}
						});

				// Cancel Listener
				dialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface di) {

					}
				});

				// Show Dialog
				dialog.create().show();

			}
		};

		// Start Timer
		counter.start();
	}

	/** Updates Toggle Text **/
	private void updateToggleText() {

		if (toggleButton.isChecked()) {
			buttonStateText.setText("ON");

		} else {
			buttonStateText.setText("OFF");
		}

	}

	/** Refresh task to update UI Views **/
	Runnable refreshTask = new Runnable() {

		// handler must exist before the first run, because run posts back to it. Refreshes repeat
		// every 5 s. The onCreate call counts as run 1, so the cycle stops at run 20, about 95 s
		// after launch.
		@Override
		public void run() {

			// Start Updating UI Views
			updateBatteryInfo();

			// Add to Counter
			refreshCount++;

			// Remove Task if refresh count is 20
			if ((refreshCount % 20) == 0) {

				// The task stops by not reposting itself; removeCallbacks also clears any copy
				// still queued.
				handler.removeCallbacks(refreshTask);

			} else {

				handler.postDelayed(refreshTask, 5000);

			}

		}
	};
	
	// Prevents loading native ads too often
	boolean canShowAd = true;

	
	/** Quick to see if app is in Pro Mode **/
	static boolean isPro() {

		// Preferences are read on every call, so an expiry written in onCreate takes effect at
		// once.
		boolean isPro = BatteryApp.prefs.getBoolean("isPro", false);

		return isPro;
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	public void onResume() {
		super.onResume();

		// Update Views
		updateToggleText();

		// Native ads load only for non-premium users with the server's ads state set.
		if (!isPro() && AppFlags.Toggles.adsEnabled) {
			
			if (canShowAd) {
				
				// Check if Should Enable both StartApp and Heyzap
				boolean shouldShowHeyzap = AppFlags.Toggles.heyzapEnabled;
				boolean shouldShowStartapp = AppFlags.Toggles.startAppEnabled;
				
				// Show Both, Random Choice
				if (shouldShowHeyzap && shouldShowStartapp) {
					// Random Show Function
					boolean showHeyzap = new Random().nextBoolean();
					
					if (showHeyzap) {
						Prefs.debugLog();
						loadHeyzapNativeAd();
					} else {
						Prefs.debugLog();
						loadStartAppNativeAd();
					}
					
				} else if (shouldShowHeyzap && ! shouldShowStartapp) {
					// Show Heyzap Ad
					loadHeyzapNativeAd();
					
				} else if (!shouldShowHeyzap && shouldShowStartapp) {
					// Show StartApp Ad
					loadStartAppNativeAd();
				}
				
			
			
				// Resumes within 5 s of the last attempt load nothing. The throttle starts even
				// when neither network is enabled.
				canShowAd = false;
			
				// Create Counter to Show Another Ad in 5 Seconds
				CountDownTimer2 counter = new CountDownTimer2(5000L, 1000L) {
				
					@Override
					public void onTick() {
					
					
					}
				
					@Override
					public void onFinish() {
					
						// Re-Enable Ad Showing
						canShowAd = true;
					
					}
				};
			
				counter.start();
			} else { // If can show ad
				Prefs.debugLog();
			}

		}

	}

	private void loadHeyzapNativeAd() {
		
		Prefs.debugLog();
		
		// Initialize Heyzap Native Ad
		NativeAd.fetch(1, new NativeAd.OnFetchListener() {
			
			// Only one ad is requested, and only the first in the response is used.
			@Override
			public void onResponse(NativeAd.FetchResponse fetchResponse, String tag,
					Throwable error) {
				
				Prefs.debugLog();
				
				if (error == null) { // No errors
					
					final List<NativeAd.Ad> response = fetchResponse.getAds();
					final NativeAd.Ad ad = response.get(0);
					
					
						if (ad != null) {
							// Set Click Listeners
							nativeLayout.setOnClickListener(new OnClickListener() {
										
								@Override
								public void onClick(View view) {
									ad.doClick(activity);
										
								}
							});
								
							// Do Button Opt
							nativeButton.setOnClickListener(new OnClickListener() {
									
								@Override
								public void onClick(View view) {
									ad.doClick(activity);
										
								}
							});
						
							new AdImageLoader(nativeIcon, nativeTitle, nativeDesc, nativeLayout, fetchResponse).execute();
						} else {
							// A null ad or a fetch error falls back to StartApp, so each resume
							// makes at most one Heyzap attempt.
							loadStartAppNativeAd(); // Failed
						
						}
					
				} else { // Show StartApp Native Ad
					loadStartAppNativeAd();
					
					error.printStackTrace();
					Prefs.debugLog();
				}
				
			}
		});
	}
	
	private void loadStartAppNativeAd() {
		
		
		// A single ad with automatic bitmap download, so getImageBitmap below returns an image
		// already fetched at 100x100.
		NativeAdPreferences preferences = new NativeAdPreferences()
								.setAdsNumber(1)
								.setAutoBitmapDownload(true)
								.setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE100X100);
								
				startAppNativeAd.loadAd(preferences, new AdEventListener() {
					
					@Override
					public void onReceiveAd(Ad ad) {
						
						nativeAds = startAppNativeAd.getNativeAds();
						
						// A null or empty list leaves the native layout unchanged.
						if (nativeAds != null) {
							if (!nativeAds.isEmpty()) {
								for (NativeAdDetails details : nativeAds) {
									details.toString();
									Prefs.debugLog();
								}
							} else {
								return;
							}
						} else {
							return;
						}
						
					 // View updates are posted to the UI thread rather than relying on the thread
					 // the SDK calls back on.
					 activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								// Only the first ad is displayed, and its impression is sent once
								// per display.
								final String shortDesc = nativeAds.get(0).getDescription();
								final String shortTitle = nativeAds.get(0).getTitle();
								final Bitmap imageBitmap = nativeAds.get(0).getImageBitmap();
								
								
								// Show Title
								nativeTitle.setText(shortTitle);
								
								// Show Description
								nativeDesc.setText(shortDesc);
								
								// Set Icon
								nativeIcon.setImageBitmap(imageBitmap);
								
								// Show Native Layout
								nativeLayout.setVisibility(View.VISIBLE);
								
								// Register Impression
								nativeAds.get(0).sendImpression(activity);
								
								nativeLayout.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View view) {
										nativeAds.get(0).sendClick(activity);
									}
								});
								
								nativeButton.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View view) {
										nativeAds.get(0).sendClick(activity);
									}
								});

							}
						});
						
					}
					
					@Override
					public void onFailedToReceiveAd(Ad ad) {
						Prefs.debugLog();
						
					}
				});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.battery_booster, menu);
		return true;
	}

	/** Update Views **/
	private void updateBatteryInfo() {

		// The value is treated as Celsius; Fahrenheit is derived from it below.
		float cel = Prefs.Config.temperature; // Receiving In Celsius

		// For example, 30.0 °C gives 9*30/5+32 = 86.0 °F.
		float fah = ((9 * cel) / 5) + 32;

		// true means Celsius and is the default. It is written from the "temp_u" list in
		// onSharedPreferenceChanged.
		boolean celsius = BatteryApp.prefs.getBoolean(Prefs.KEY_TEMPERATURE_UNIT, true);
		// Set Label
		String celOut = "";

		if (celsius == true) {
			celOut = String.valueOf(cel) + " ºC";
		} else {
			celOut = String.valueOf(fah) + " ºF";
		}

		// Integer math maps 0–100 % onto 0–8: 12 % gives 0, 13 % gives 1, 99 % gives 7 and 100 %
		// gives 8, so drawables battery_0 to battery_8 must exist.
		int batLevel = Prefs.Config.level;

		// Convert Battery Percent Level to normal 8 value range
		int picLevel = (batLevel * 8) / 100;

		Resources res = getResources();

		String pic = "battery_" + picLevel;

		// The lookup uses a literal package name, which must match the package that holds the
		// drawables.
		int imageID = res.getIdentifier(pic, "drawable", "com.CalteLor.BatteryBooster");
		batteryPic.setImageResource(imageID);

		// Voltage
		voltageText.setText(": " + String.valueOf(Prefs.Config.voltage) + " mV");

		// Temperature
		temperatureText.setText(": " + celOut);

		// Battery Technology
		techText.setText(": " + Prefs.Config.technology);

		// Health
		healthText.setText(": " + Prefs.Config.health);

		// Status
		statusText.setText(": " + Prefs.Config.status);

		// Set Battery Percent Text
		batteryPercentText.setText(String.valueOf(Prefs.Config.level) + "%");

	}

	@Override
	public void onDestroy() {
		// The listener is unregistered and pending refreshes are dropped, so neither touches this
		// activity's views after destruction.
		super.onDestroy();

		// UnRegister SharedPrefs Listener
		BatteryBooster.this.getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);

		// Kill any tasks
		handler.removeCallbacks(refreshTask);

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		Prefs.debugLog();

		// Turning "mTray" off cancels a notification already shown; turning it on only shows a
		// toast here.
		if (key.equals("mTray")) {

			boolean canShow = sharedPreferences.getBoolean("mTray", true);

			if (canShow != true) {

				if (BatteryBoosterServiceReceiver.notificationShown == true) {
					BatteryBoosterServiceReceiver.cancelNotification();
				}

			} else {

				BatteryApp
						.showToast(activity,
								getString(R.string.notif_change),
								BatteryApp.TYPE_SUCCESS);
			}
		}

		if (key.equals("temp_u")) {

			// "Celcius" must match the list value in the settings XML exactly; any other value
			// selects Fahrenheit.
			String temp_pref = sharedPreferences.getString("temp_u", "Celcius");
			Prefs.debugLog();

			if (temp_pref.equals("Celcius")) {
				BatteryApp.prefsEditor.putBoolean(Prefs.KEY_TEMPERATURE_UNIT, true).apply();

			} else {
				BatteryApp.prefsEditor.putBoolean(Prefs.KEY_TEMPERATURE_UNIT, false).apply();
			}

		}
		
		if (key.equals("wifiState") || key.equals("dataState")) {
			// Only switching wifiState or dataState on marks a change; turning them off does not.
			boolean state = sharedPreferences.getBoolean(key, false);
			
			if (state) {
				dataChanged = true;
			}
		}

	}

	@Override
	public void onBackPressed() {

		// Close Drawer
		if (drawer.isOpened()) {
			drawer.animateClose();
			
			// The warning fires only when a setting was enabled while the main toggle is off.
			if (dataChanged && ! toggleButton.isChecked()) {
				Toast.makeText(activity, getString(R.string.app_is_off), Toast.LENGTH_SHORT).show();
			}
			
			// The flag is reset on every drawer close, so each warning covers only the changes
			// made since the drawer last opened.
			dataChanged = false;

		} else {

			
			// A first back press with the drawer open only closes it; a press with it closed
			// exits.
			if (isPro()) {
				finish();
			} else {
				// The refresh loop stops here because the activity stays alive until an exit ad
				// calls finish.
				handler.removeCallbacks(refreshTask);
				boolean mc_first = BatteryApp.prefs.getBoolean(Prefs.KEY_MC_FIRST, true);
				if (mc_first) { // Heyzap First
					showHeyzapExit();
				} else { // MobileCore
					showMobileCoreExit();
				}
				
				
			}

		}

	}
	
	/** Method that shows MobileCore Exit Dialog **/
	final void showMobileCoreExit() {
		
		// Do Exit Popup Ad Show Here
		MobileCore.showInterstitial(activity, MobileCore.AD_UNIT_SHOW_TRIGGER.APP_EXIT, new CallbackResponse() {
			
			// finish is called for any confirmation type, so the activity always closes once
			// MobileCore responds.
			@Override
			public void onConfirmation(CallbackResponse.TYPE type) {
				finish();
			}
		});
	}
	
	/** Method that shows Heyzap Exit Interstitial, falling back to MobileCore **/
	final void showHeyzapExit() {
		
		// Without a ready Heyzap interstitial, or if it fails to show or fetch, exit falls back to
		// MobileCore.
		if (InterstitialAd.isAvailable()) {
			InterstitialAd.display(activity);
			
			// Create Listener
			InterstitialAd.setOnStatusListener(new HeyzapAds.OnStatusListener() {
				
				@Override
				public void onShow(String tag) {
					
				}
				
				@Override
				public void onHide(String tag) {
					// The activity finishes only when the interstitial is hidden, not when it is
					// shown.
					finish();
					
				}
				
				@Override
				public void onFailedToShow(String tag) {
					showMobileCoreExit();
				}
				
				@Override
				public void onFailedToFetch(String tag) {
					showMobileCoreExit();
					
				}
				
				@Override
				public void onClick(String tag) {
					
				}
				
				@Override
				public void onAvailable(String tag) {
					
				}

				@Override
				public void onAudioStarted() {
					
				}

				@Override
				public void onAudioFinished() {
					
				}
			});
		} else {
			showMobileCoreExit();
		}
		
		
		
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The title image is hidden in landscape and shown in portrait; any other orientation
        // value leaves it as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

         
            findViewById(R.id.titleImg).setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

          
            findViewById(R.id.titleImg).setVisibility(View.VISIBLE);
        }
    }
	

}
