/*
 * Runs as a sticky background service that handles screen, battery, alarm and notification-button
 * broadcasts through one receiver registered in onCreate. When boost is on and the phone is not
 * charging, turning the screen off switches off Wi-Fi and mobile data if they were on and their
 * management preferences are set, then schedules a repeating alarm. Each alarm turns the managed
 * radios back on and starts WifiOffTimer or DataOffTimer to switch them off again twenty seconds
 * later. Battery broadcasts update the shared fields, the home widget, the ongoing tray
 * notification and a reading history, which is loaded from the private file datalist in onCreate
 * and saved there in onDestroy. A background task reads server control flags when onCreate runs,
 * and again from battery broadcasts while the screen is on once checkIntervalMinutes have passed.
 */
package com.CalteLor.BatteryBooster.svc;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.CalteLor.BatteryBooster.BatteryBooster;
import com.CalteLor.BatteryBooster.BatteryWidgetProvider;
import com.CalteLor.BatteryBooster.R;
import com.CalteLor.BatteryBooster.extra.AppFlags;
import com.CalteLor.BatteryBooster.extra.Measurement;
import com.CalteLor.BatteryBooster.util.BatteryApp;
import com.CalteLor.BatteryBooster.util.Prefs;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatteryBoosterServiceReceiver extends Service {

	// battery level/temperature/voltage/status
	private int batteryLevel;
	/**
	 * Degrees Celsius, converted from the broadcast's tenths of a degree; read by the widget text
	 * and updateNotification.
	 */
	float temperature;
	/**
	 * Millivolts as the broadcast reports them; both displays divide by 1000, so 4150 shows as
	 * 4.15V.
	 */
	float voltage;
	/**
	 * Display text of the charging state, set on every battery broadcast and compared with
	 * lastStatus to detect a change.
	 */
	private String batteryStatus;
	
	// aggressiveness setting
	private int aggressiveness;
	// mAlarm setting
	private AlarmManager alarmManager;

	// turn the alert sound on/off
	private boolean alertSound;
	// action sent by the notification buttons
	private final String buttonAction = "INTENT_BUTTON_PRESS";
	private String boostStatusText;
	// screen and others...
	private boolean screenOn = true;
	// wifi/data state before screen off
	private boolean wifiWasEnabled;
	/**
	 * These two flags only decide whether screen-off switches a radio off; screen-on and the alarm
	 * turn a radio on whenever its management preference is set, without reading them.
	 */
	private boolean dataWasEnabled;
	/**
	 * Static so cancelNotification can remove the ongoing entry (id 1) without an instance;
	 * assigned in onCreate.
	 */
	static NotificationManager notificationManager;
	/**
	 * Set to true by updateNotification and to false in onDestroy, so other classes can see
	 * whether the tray entry is up.
	 */
	public static boolean notificationShown = false;
	/**
	 * Status text from the previous battery broadcast; the full-charge alert fires only when the
	 * status changes, so repeated full broadcasts sound once.
	 */
	private String lastStatus;
	private SharedPreferences prefs;
	// server check variables
	String serverUrl;
	/**
	 * Shared by shouldCheckServer and ServerCheckTask; the stored lastCheck string is written and
	 * parsed with this same pattern, at a resolution of one second.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	/**
	 * 360 minutes, so there are at least six hours between checks started from battery broadcasts.
	 */
	private int checkIntervalMinutes = 360;
	/**
	 * Loaded from the lastCheck preference in onCreate; null makes shouldCheckServer return true.
	 */
	private String lastCheckTime = null;
	public static String serviceTag = "BatteryBooster Service";
	/**
	 * One RemoteViews kept for the whole service life, so the button handler can change the switch
	 * image before updateNotification publishes it again.
	 */
	RemoteViews notificationViews;
	
	
	// is there a check going on ?
	private boolean checkInProgress = false;
	
	// main
	private BroadcastReceiver screenReceiver;
	// status related
	boolean charging;
	/**
	 * Copy of the isActive preference; it is reread on each broadcast and written back when the
	 * toggle button flips it.
	 */
	boolean boostActive;

	/**
	 * Used with action mALARM both when scheduling and in cancelAlarm, so the cancel matches the
	 * scheduled PendingIntent.
	 */
	private int alarmRequestCode = 5647;

	// ################### RECEIVER
	public BatteryBoosterServiceReceiver() {
		// Built in the constructor but registered only in onCreate; it reads prefs, which onCreate
		// assigns before registration.
		screenReceiver = new BroadcastReceiver() {
			@Override
			public final void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The preferences are reread on every broadcast, so changes saved from other
				// screens take effect on the next event.
				boostActive = prefs.getBoolean("isActive", false);
				boolean wifiManagement = prefs.getBoolean("wifiState", false);
				boolean dataManagement = prefs.getBoolean("dataState", false);
				// Screen on turns the managed radios back on whatever their earlier state and
				// cancels the repeating alarm, because the wake cycle is only for screen-off
				// periods.
				if (action.equals("android.intent.action.SCREEN_ON")) {
					screenOn = true;
					if (wifiManagement) {
						setWifiEnabled(true);
					}
					if (dataManagement) {
						setMobileDataEnabled(true);
					}

					cancelAlarm();

					// scrCount counts screen-on events and is checked before it is incremented, so
					// with the server flag on the activity opens at counts 0, 10, 20 and so on.
					int scrCount = BatteryApp.prefs.getInt("scrCount", 0);
					
					if (scrCount % 10 == 0 && AppFlags.houseEnabled) {
						
						Intent i = new Intent(context, BatExActivity.class);
						i.putExtra("type", AppFlags.houseType);
						i.putExtra("url", AppFlags.houseLink);
						// NEW_TASK is needed because this activity is started from a service
						// context.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						startActivity(i);
					}
				
					scrCount++;
					BatteryApp.prefsEditor.putInt("scrCount", scrCount).commit();

				} else if (action.equals("android.intent.action.SCREEN_OFF")) {
					screenOn = false;
					Prefs.debugLog();

					if (boostActive) {
						// While charging, screen-off neither touches the radios nor schedules the
						// alarm, and nothing is scheduled later in that screen-off period even if
						// the charger is unplugged.
						if (charging) {
							// boost is active but phone is charging - preventing any action
							Prefs.debugLog();
						} else {

							if (wifiManagement) {
								// disable Wi-Fi
								WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
								// The earlier state is recorded so Wi-Fi is switched off only when
								// it was on.
								wifiWasEnabled = wifiManager.isWifiEnabled();
								if (wifiWasEnabled) {
									setWifiEnabled(false);
								}
							} else {
								Prefs.debugLog();
							}

							if (dataManagement) {
								dataWasEnabled = false;
								// getMobileDataEnabled is not public on ConnectivityManager, so it
								// is looked up by reflection on the runtime class; any failure
								// leaves dataWasEnabled false and data is left alone.
								final ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
								try {
									Class<?> conmanClass;
									conmanClass = Class.forName(conman
											.getClass().getName());
									final Method getMobileDataEnabledMethod = conmanClass.getDeclaredMethod("getMobileDataEnabled");
									getMobileDataEnabledMethod.setAccessible(true);
									dataWasEnabled = (Boolean) getMobileDataEnabledMethod.invoke(conman);
								} catch (Exception e) {
									// data state stays unknown (false)
								}
								if (dataWasEnabled) {
									setMobileDataEnabled(false);
								}
							} else {
								Prefs.debugLog();
							}
							// set up the alarm
							aggressiveness = Integer.parseInt(prefs.getString(
									"agressiveness", "15"));
							alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
							Intent alarmIntent = new Intent();
							alarmIntent.setAction("mALARM");
							// Built with alarmRequestCode and flags 0; cancelAlarm builds an equal
							// intent with the same request code to remove this alarm.
							final PendingIntent pendingIntent = PendingIntent
									.getBroadcast(getBaseContext(), alarmRequestCode, alarmIntent, 0);
							// RTC_WAKEUP wakes the device even while it sleeps, so the radios are
							// turned on again at each interval.
							alarmManager.setRepeating(
									AlarmManager.RTC_WAKEUP,
									System.currentTimeMillis() + (60000 * aggressiveness),
									(60000 * aggressiveness), // create a
																// interval
																// at which alarm
																// will run
																// after
																// specific
																// time
																// duration
									pendingIntent);
							Prefs.debugLog();
						}
					} else {
						// boost is OFF - preventing any action
						Prefs.debugLog();
					}
				} else if (action.equals("mALARM")) {
					// A partial wake lock keeps the CPU running while the radios are switched on
					// and the timers started; the timers run their 20-second countdown after the
					// lock is released.
					if (boostActive) {
						PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
						PowerManager.WakeLock screenLock = pm.newWakeLock(
								PowerManager.PARTIAL_WAKE_LOCK, "");
						screenLock.acquire();
						try {
							if (wifiManagement) {
								setWifiEnabled(true);
								// WifiOffTimer switches Wi-Fi off again 20 seconds later unless
								// the screen is on or the phone is charging by then.
								new WifiOffTimer(BatteryBoosterServiceReceiver.this).start();
							}
							if (dataManagement) {
								setMobileDataEnabled(true);
								new DataOffTimer(BatteryBoosterServiceReceiver.this).start();
							}

						} finally {
							screenLock.release();
						}
					}

				} else if (action.equals("android.intent.action.BATTERY_CHANGED")) {
					//
					// ###################### BATTERY FRAME
					// ##############################
					//
					int levelBat = intent.getIntExtra(
							BatteryManager.EXTRA_LEVEL, -1);
					// The level is given as a percent of scale, e.g. 45 of 50 gives 90; a missing
					// extra (-1) or a zero scale keeps the previous value.
					int scaleBat = intent.getIntExtra(
							BatteryManager.EXTRA_SCALE, -1);
					if (levelBat >= 0 && scaleBat > 0) {
						batteryLevel = levelBat * 100 / scaleBat;
					}
					voltage = intent.getIntExtra(
							BatteryManager.EXTRA_VOLTAGE, 0);
					// The extra is in tenths of a degree, so 312 becomes 31.2.
					temperature = intent.getIntExtra(
							BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
					String technology = intent
							.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
					int status = intent.getIntExtra(
							BatteryManager.EXTRA_STATUS,
							BatteryManager.BATTERY_STATUS_UNKNOWN);
					String statusString = "Unknown";

					// Only the charging status sets charging to true; full, not charging,
					// discharging and unknown all count as not charging, which lets the screen-off
					// branch act.
					if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
						statusString = getString(R.string.sCharging);
						batteryStatus = statusString;
						charging = true;
					} else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
						statusString = "Discharging";
						batteryStatus = statusString;
						charging = false;
					} else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
						statusString = "Charge Suspended";
						batteryStatus = statusString;
						charging = false;
					} else if (status == BatteryManager.BATTERY_STATUS_FULL) {
						statusString = getString(R.string.sFull);
						batteryStatus = statusString;
						charging = false;
					} else {
						statusString = "(?) Status";
						batteryStatus = statusString;
						charging = false;
					}

					// Health values not matched below, including unknown and cold, keep the text
					// "Unknown".
					int health = intent.getIntExtra(
							BatteryManager.EXTRA_HEALTH,
							BatteryManager.BATTERY_HEALTH_UNKNOWN);
					String healthString = "Unknown";
					if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
						healthString = "Good";
					} else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
						healthString = "Over Heat";
					} else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
						healthString = "Dead";
					} else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
						healthString = "Over Voltage";
					} else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
						healthString = "Unspecified Failure";
					}

					// build notification bar
					alertSound = prefs.getBoolean("alert_sound", true);
					// The alert fires only on a change into full, e.g. charging then full
					// notifies, while full followed by full does not.
					if (!batteryStatus.equals(lastStatus)) {
						if (batteryStatus.equals(getString(R.string.sFull))
								&& alertSound) {

							Intent intentNotificationReturn = new Intent(
									BatteryBoosterServiceReceiver.this,
									BatteryBooster.class);
							intentNotificationReturn.putExtra("xtra", "xtra");
							PendingIntent launchAppIntent = PendingIntent.getActivity(
									BatteryBoosterServiceReceiver.this, 0,
									intentNotificationReturn,
									PendingIntent.FLAG_UPDATE_CURRENT);

							// build notification bar
							NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
									.setSmallIcon(R.drawable.icon);
							mBuilder.setContentTitle(getString(R.string.battery_full));
							mBuilder.setContentIntent(launchAppIntent);
							Uri alarmSound = Uri.parse("android.resource://"
									+ getPackageName() + "/" + R.raw.glass_drop);
							mBuilder.setSound(alarmSound);
							// Id 0 keeps this alert apart from the ongoing notification, which
							// uses id 1.
							notificationManager.notify(0, mBuilder.build());
						}
					}
					// ################### END NOTIFICATION
					lastStatus = batteryStatus;

					// Appends one entry to the shared history in Prefs.readings, which is capped
					// at 200 entries.
					recordBatteryReading(batteryLevel, temperature, voltage);

					DecimalFormat df = new DecimalFormat("0.00");
					float displayedVolt = voltage / 1000;
					String labelVoltache = df.format(displayedVolt) + "V";
					String labelDegrees = String.valueOf(temperature) + " \u00baC";
					labelDegrees += "\n" + labelVoltache;

					// Updating by ComponentName pushes the same views to every placed instance of
					// BatteryWidgetProvider.
					RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.battery_info_widget);
					views.setTextViewText(R.id.level,
							"Lv: " + batteryLevel + "%" + "\n" + labelDegrees);
					ComponentName thisWidget = new ComponentName(context,
							BatteryWidgetProvider.class);
					AppWidgetManager manager = AppWidgetManager
							.getInstance(context);
					manager.updateAppWidget(thisWidget, views);

					if (prefs.getBoolean("mTray", true)) {
						// ##################### ADDING WIFI & DATA TOGGLES
						// #############
						updateNotification();
					}
					Prefs.debugLog();
					// Publishes the latest values into static Prefs.Config fields for other
					// screens to read.
					Prefs.Config.level = batteryLevel;
					Prefs.Config.voltage = voltage;
					Prefs.Config.temperature = temperature;
					Prefs.Config.status = batteryStatus;
					Prefs.Config.health = healthString;
					Prefs.Config.technology = technology;

					// Checks run only while the screen is on, once the interval has passed and
					// when no task is running.
					if (screenOn && shouldCheckServer() && !checkInProgress) {
						new ServerCheckTask().execute(serverUrl);
					}

				} else if (action.equals(buttonAction)) {
					
					
					// Notification buttons send broadcasts only when isPro was set at the last
					// updateNotification, so this check covers a stale notification.
					boolean isPro = prefs.getBoolean("isPro", false);
					
					if (isPro) {
						
						// drop premium access once it has expired
		                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		                String currentTime = sdf.format(new Date());
		              
		                String dateExp = BatteryApp.prefs.getString("proDate", null);
		                
		                if(dateExp != null && !dateExp.equals("forever")) {
		                
								try {
									Date d1= sdf.parse(currentTime);
									Date d2 = sdf.parse(dateExp);
									
									// time difference
									long diff= d1.getTime()-d2.getTime();
									
									
									long hours = diff / (60 * 60 * 1000);
									
									Prefs.debugLog();
									
									int proHours = BatteryApp.prefs.getInt("proMethod", 1);
									
									if(Math.abs(hours) > proHours) {
										BatteryApp.prefsEditor.putBoolean("isPro", false).commit();
										BatteryApp.prefsEditor.putString("proDate", null).commit();
										BatteryApp.prefsEditor.putInt("proMethod", 0).commit();
									}
									
									Prefs.debugLog();
									Prefs.debugLog();
									Prefs.debugLog();
									Prefs.debugLog();
									
									
								} catch (Exception e) {
								}
		                }
					    
						// button_id is one of toggle, wifi or data, as set on the PendingIntents
						// in updateNotification.
						String buttonId = intent.getExtras().getString("button_id");
						
						Prefs.debugLog();
						
						if (buttonId.equals("toggle")) {
							Prefs.debugLog();
							// Flipping boost does not change the radios or the alarm now; the new
							// value is read on the next screen-off or alarm broadcast.
							boostActive = !boostActive;
								BatteryApp.prefsEditor.putBoolean("isActive", boostActive).commit();
								
								if(boostActive) {
									notificationViews.setImageViewResource(R.id.switch_btn, R.drawable.on_not);
								} else {
									notificationViews.setImageViewResource(R.id.switch_btn, R.drawable.off_not);
								}
								
								String state = boostActive ? "ON" : "OFF";
								
								BatteryApp.showToast(BatteryBoosterServiceReceiver.this, "Turning Boost " +state, BatteryApp.TYPE_SUCCESS);
								Prefs.debugLog();
							
						} else if (buttonId.equals("wifi")) {
	
							// This flips only the management preference, not the radio itself; it
							// takes effect on the next screen event or alarm.
							boolean newState = !wifiManagement;
							BatteryApp.prefsEditor.putBoolean("wifiState", newState).commit();
							String state = newState ? "ON" : "OFF";
							BatteryApp.showToast(BatteryBoosterServiceReceiver.this, "Wifi Management " + state, BatteryApp.TYPE_SUCCESS);
		
						} else if (buttonId.equals("data")) {
		
							boolean newState = !dataManagement;
							BatteryApp.prefsEditor.putBoolean("dataState", newState).commit();
		
							String state = newState ? "ON" : "OFF";
							BatteryApp.showToast(BatteryBoosterServiceReceiver.this, "Data Management " + state, BatteryApp.TYPE_SUCCESS);
						}
	
						// Republishes the notification so the switch image and the highlight of
						// the Wi-Fi and data icons show the new preferences.
						updateNotification();
	
					} else {
						BatteryApp.showToast(BatteryBoosterServiceReceiver.this, "This feature requires PREMIUM ACCESS", BatteryApp.TYPE_INFO);
					}
				} 
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and reloads the saved history.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service cannot be bound; it is only started.
		return null;
	}

	@SuppressLint("SimpleDateFormat")
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Restores the history saved by onDestroy; if the file is missing or unreadable,
		// Prefs.readings is left as it was.
		try (FileInputStream fis = openFileInput("datalist");
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			List<Measurement> readings = (List<Measurement>) ois.readObject();

			Prefs.debugLog();
			
			Prefs.readings = readings;
		} catch (Exception e) {
			
			try {
				Prefs.debugLog();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		// prefs is assigned before updateNotification and before the receiver is registered,
		// because both read it.
		prefs = BatteryApp.prefs;
		
		// rViews
		notificationViews = new RemoteViews(this.getPackageName(), R.layout.battery_data_not);

		// broadcasts messager
		serverUrl = "http://server.example/" + getString(R.string.utail);
		// Assigned before updateNotification, which posts through it.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Keeps the interval across restarts of the service.
		lastCheckTime = BatteryApp.prefs.getString("lastCheck", null);

		boostActive = prefs.getBoolean("isActive", false);

		if (prefs.getBoolean("mTray", true)) {
			updateNotification();
		}


		// set screen listener
		IntentFilter screenFilters = new IntentFilter();
		screenFilters.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilters.addAction(Intent.ACTION_SCREEN_ON);
		screenFilters.addAction("mALARM");
		screenFilters.addAction(buttonAction);
		screenFilters.addAction("android.intent.action.BATTERY_CHANGED");
		// BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery state
		// right away and fills the fields that updateNotification shows.
		registerReceiver(screenReceiver, screenFilters);

		// This first check runs without shouldCheckServer; the task posts to serverUrl, so the
		// missing argument does not matter.
		new ServerCheckTask().execute();
	}

	// ###########################
	// notification building
	// ###########################

	private void updateNotification() {
	
		// Pads the level to three digits to build a drawable name, e.g. 7 gives bat007, 45 gives
		// bat045 and 100 gives bat100.
		String digit = "";
		
		if(batteryLevel < 10) {
			digit = "00";
		 } else if(batteryLevel < 100 && batteryLevel > 9) {
			 digit = "0";
		 } else if(batteryLevel == 100){
			 digit = "";
		 }
		int iconId = getResources().getIdentifier("bat"+digit+batteryLevel, "drawable" , "com.CalteLor.BatteryBooster");
		
		DecimalFormat df = new DecimalFormat("0.00");
		// Chooses the unit for the notification text only; the widget always shows Celsius.
		boolean isCelsius = prefs.getBoolean(Prefs.KEY_TEMPERATURE_UNIT, true);
		String tempFormatted;
		
		if (isCelsius) {
			// the code for celsius is 186
			tempFormatted = String.valueOf(temperature) + " \u00baC";
		} else {
			// For example 31.2 °C gives 31.2 * 9 / 5 + 32 = 88.16 °F.
			float value = (temperature * 9/5) + 32;
			tempFormatted = String.valueOf(value) + " \u00baF";
		}
		
		
		
		if(boostActive) {
			boostStatusText = "Boost Active";
		} else {
			boostStatusText = "Boost NOT Active";
		}
		notificationViews.setTextViewText(R.id.bat_level_txt, String.valueOf(batteryLevel) + "%");
		notificationViews.setTextViewText(R.id.bat_current_status_not, boostStatusText + " - " + batteryStatus);
		notificationViews.setTextViewText(R.id.bat_temp_not, tempFormatted);
		// 4150 mV is shown as 4.15V through the 0.00 pattern.
		notificationViews.setTextViewText(R.id.bat_volt_not, String.valueOf(df.format(voltage / 1000) + "V"));
		
		/**
		 * progress bar
		 */
		notificationViews.setProgressBar(R.id.progressBar1, 100, batteryLevel,
				false);
	  // Interaction
		PendingIntent pBtn;
	    // The request codes 20, 21 and 22 keep the three broadcasts apart, because intents that
	    // differ only in extras would resolve to one PendingIntent.
	    if(prefs.getBoolean("isPro", false)) {
		 
			Intent intent = new Intent();
			intent.setAction(buttonAction);
			intent.putExtra("button_id", "toggle");
			pBtn = PendingIntent.getBroadcast(getBaseContext(), 20, intent, 0);
			notificationViews.setOnClickPendingIntent(R.id.switch_btn, pBtn);

			Intent intent2 = new Intent();
			intent2.setAction(buttonAction);
			intent2.putExtra("button_id", "wifi");
			pBtn = PendingIntent.getBroadcast(getBaseContext(), 21, intent2, 0);
			notificationViews.setOnClickPendingIntent(R.id.wifi_img, pBtn);

			Intent intent3 = new Intent();
			intent3.setAction(buttonAction);
			intent3.putExtra("button_id", "data");
			pBtn = PendingIntent.getBroadcast(getBaseContext(), 22, intent3, 0);
			notificationViews.setOnClickPendingIntent(R.id.data_img, pBtn);
	    } else {
			
				// Without premium, all three buttons share one PendingIntent that opens the main
				// activity.
				Intent intent = new Intent(this,
						BatteryBooster.class);
				intent.setAction(buttonAction);
				intent.putExtra("button_id", "buttons");
				pBtn = PendingIntent.getActivity(this, 0, intent, 0);
				notificationViews.setOnClickPendingIntent(R.id.switch_btn, pBtn);
				notificationViews.setOnClickPendingIntent(R.id.wifi_img, pBtn);
				notificationViews.setOnClickPendingIntent(R.id.data_img, pBtn);	
	    }

		
		Intent intent = new Intent(this, BatteryBooster.class);
		intent.putExtra("xtra", "xtra");
		// FLAG_UPDATE_CURRENT refreshes the xtra extra on any existing PendingIntent with request
		// code 0 for this activity.
		PendingIntent launchAppIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		
		if(boostActive) {
			notificationViews.setImageViewResource(R.id.switch_btn,
					R.drawable.on_not);
		} else {
			notificationViews.setImageViewResource(R.id.switch_btn,
					R.drawable.off_not);
		}
		
		boolean wifi_state = prefs.getBoolean("wifiState", false);
		
		// Each icon is highlighted only when both boost and its management preference are on;
		// otherwise its background is transparent.
		if(wifi_state && boostActive) {
			notificationViews.setInt(R.id.wifi_img, "setBackgroundColor",-14717425);
		} else {
			notificationViews.setInt(R.id.wifi_img, "setBackgroundColor", Color.TRANSPARENT);
		}
		
		boolean data_state = prefs.getBoolean("dataState", false);
		
		if(data_state && boostActive) {
			notificationViews.setInt(R.id.data_img, "setBackgroundColor",-14717425);
		} else {
			notificationViews.setInt(R.id.data_img, "setBackgroundColor", Color.TRANSPARENT);
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(iconId);
		mBuilder.setOngoing(true);

		mBuilder.setContent(notificationViews);
		mBuilder.setContentIntent(launchAppIntent);

		Notification notification = mBuilder.build();
		// compat... lower than 3.0
		if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
			notification.contentView = notificationViews;
		}
		// Id 1 is the id that onDestroy and cancelNotification cancel; posting with it again
		// replaces the entry instead of adding one.
		notificationManager.notify(1, notification);

		notificationShown = true;
	}

	@Override
	public void onDestroy() {
		// Unregistering stops every broadcast path, including the mALARM handler, so an alarm left
		// scheduled has no effect after this.
		unregisterReceiver(screenReceiver);
		if (notificationManager != null) {
			notificationManager.cancel(1);
			notificationShown = false;
		}
		cancelAlarm();
		
		try {
			// Overwrites datalist with the current history so the next onCreate can restore it.
			FileOutputStream fos = openFileOutput("datalist",
					Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(Prefs.readings);
			oos.close();
			
			Prefs.debugLog();
		} catch (Exception e) {
			Prefs.debugLog();
		}

		super.onDestroy();
	}

	/**
	 * Timestamps use %k:%M:%S, an hour padded with a space, so 9:05:07 is stored as " 9:05:07".
	 */
	private static void recordBatteryReading(int level, float temp, float volt) {
		
		Time now = new Time();
		now.setToNow(); 
		
		Prefs.readings.add(new Measurement(level, temp, volt, now.format("%k:%M:%S")));
		
		int listSize = Prefs.readings.size();
		
		// keep at most 200 readings
		if (listSize > 200) {
			// Each call adds one entry, so once the list is full the difference is 1 and the
			// oldest entry at index 0 is removed.
			int difference = listSize - 200;
			for (int i = 0; i < difference; i++) {
				Prefs.debugLog();
				Prefs.readings.remove(i);
			}
		}

		Prefs.debugLog();
	}

	public final void cancelAlarm() {
		
		// alarmManager is assigned only during screen-off handling, so until the first screen-off
		// in this instance there is nothing to cancel.
		if (alarmManager != null) {
			Intent intent = new Intent();
			intent.setAction("mALARM");
			// AlarmManager.cancel matches by intent equality, so an intent with the same action
			// and request code removes the repeating alarm.
			PendingIntent sender = PendingIntent.getBroadcast(getBaseContext(),
					alarmRequestCode, intent,
					PendingIntent.FLAG_CANCEL_CURRENT | Intent.FILL_IN_DATA);
			alarmManager.cancel(sender);
		}
	}

	// ################### WIDGET MAIN METHOD
	// close active and tray if not pro
	public static void cancelNotification() {
		// Static so widget code can remove the ongoing entry without a service instance; it does
		// nothing before onCreate has set the manager.
		if (notificationManager != null) {
			notificationManager.cancel(1);

		}
	}

	final void setMobileDataEnabled(boolean enabled) {
		final ConnectivityManager conman = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// setMobileDataEnabled is not public on ConnectivityManager, so it is found by
			// reflection; if that fails, the same method is tried on the object in the manager's
			// mService field.
			final Method setMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(conman, enabled);
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// fall back to the internal connectivity service
				ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
				Class<?> cmClass = Class.forName(cm.getClass().getName());
				Field iConnectivityManagerField = cmClass.getDeclaredField("mService");
				iConnectivityManagerField.setAccessible(true);
				Object iConnectivityManager = iConnectivityManagerField.get(cm);
				Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
				Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", boolean.class);
				setMobileDataEnabledMethod.setAccessible(true);
				setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Errors from WifiManager are caught and logged, so a refused change leaves Wi-Fi as it was
	 * without stopping the caller.
	 */
	final void setWifiEnabled(boolean enableState) {
		try {
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(enableState);
		} catch (Exception e) {
			e.printStackTrace();
			Prefs.debugLog();
		}
	}


	
	// server check, reads the server control settings
	private final class ServerCheckTask extends AsyncTask<Object, Object, Object> {
		@Override
		public final void onPreExecute() {
			// Runs on the main thread before the background work, so checkInProgress is already
			// true when the battery branch checks it again.
			checkInProgress = true;
		}
		
		protected final Object doInBackground(Object... arg0) {
			return callWebService();
		}

		private String callWebService() {
			String resultMessage = "";

			// Sends a POST with no body to serverUrl; the JSON content type is only a header.
			HttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());

			HttpPost httpPost = new HttpPost(serverUrl);

			httpPost.setHeader("Content-type", "application/json");

			InputStream inputStream = null;
			String result = null;
			try {
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();

				inputStream = entity.getContent();
				// Parse response to string
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				result = sb.toString();
				resultMessage = result;
			} catch (Exception e) {
				// The error marker makes onPostExecute skip parsing and leave lastCheck unchanged,
				// so the next eligible battery broadcast tries again.
				resultMessage = "error";
			} finally {
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (Exception squish) {
				}
			}

			return resultMessage;
		}

		@Override
		protected final void onPostExecute(Object object) {
			String result = (String) object;
			super.onPostExecute(result);
			checkInProgress = false;
			if (result == null) {
				Prefs.debugLog();
			} else {
				if (result.equals("error")) {
					Prefs.debugLog();
				} else {
					try {
						// The expected shape is server_control with ads (state and
						// unit_native.networks[].network_name) and extra (extra_state and
						// house_a.type and link). A missing key throws before any AppFlags field
						// is set, except a bad entry inside networks, which can leave the two
						// network toggles partly set.
						JSONObject jsonRootObject = new JSONObject(result);
						JSONObject jsRoot = jsonRootObject.getJSONObject("server_control");
						
						JSONObject jsAds = jsRoot.getJSONObject("ads");
						boolean ads_state = jsAds.getBoolean("state");
						JSONObject nativeUnit = jsAds.getJSONObject("unit_native");
						JSONArray jsonArray = nativeUnit.getJSONArray("networks");
						
						
						// house
						JSONObject jsHouseAd = jsRoot.getJSONObject("extra");
						
						boolean houseEnabled = jsHouseAd.getBoolean("extra_state");
						JSONObject houseSub = jsHouseAd.getJSONObject("house_a");
						String houseType = houseSub.getString("type");
						String houseLink = houseSub.getString("link");
						
						AppFlags.houseEnabled = houseEnabled;
						AppFlags.houseType = houseType;
						AppFlags.houseLink = houseLink;
						
						AppFlags.Toggles.adsEnabled = ads_state;
						
	
						int length = jsonArray.length();
	
						// Both toggles are reset first, so only networks named in this response
						// are enabled.
						AppFlags.Toggles.startAppEnabled = false;
						AppFlags.Toggles.heyzapEnabled = false;
						for (int i = 0; i < length; i++) {
	
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String network_name = jsonObject.getString("network_name");
	
							if (network_name.equals("startapp")) {
								AppFlags.Toggles.startAppEnabled = true;
							}
	
							if (network_name.equals("heyzap")) {
								AppFlags.Toggles.heyzapEnabled = true;
							}
						}
						
						Prefs.debugLog();
	
					} catch (JSONException e) {
						e.printStackTrace();
						Prefs.debugLog();
					}

	
					// Any response other than error, even one that failed to parse, records the
					// check time, so the next check waits the full interval.
					lastCheckTime = dateFormat.format(new Date());
					BatteryApp.prefsEditor.putString("lastCheck", lastCheckTime).commit();
					Prefs.debugLog();
				}
			}
		}
	}

	
	// true when no check was registered yet or the last one is older than the interval
	private boolean shouldCheckServer() {

		// E.g. a last check 300 minutes ago gives 300 <= 360 and returns false, while 361 minutes
		// returns true; a parse failure or a clock moved back (negative minutes) also returns
		// false.
		boolean shouldReturn = true;

		if (lastCheckTime != null) {

			String currentTime = dateFormat.format(new Date());

			try {
				Date d1 = dateFormat.parse(currentTime);
				Date d2 = dateFormat.parse(lastCheckTime);

				// in milliseconds
				long diff = d1.getTime() - d2.getTime();

				long minutes = diff / (60 * 1000);
				Prefs.debugLog();

				if (minutes <= checkIntervalMinutes) {
					shouldReturn = false;
				}

			} catch (Exception e) {
				shouldReturn = false;
			}
			Prefs.debugLog();
		}
		return shouldReturn;
	}

}
