package com.CalteLor.BatteryBooster.util;

import com.CalteLor.BatteryBooster.extra.Measurement;

import java.util.ArrayList;
import java.util.List;

public final class Prefs {

	// Preferences keys and constants
	public static String PREFS_NAME = "BoosterPreferences";
	public static String APP_TITLE =
			"= Battery Save Booster =";
	
	public static String KEY_DEV_ID =
			"devId";
	public static String KEY_MC_FIRST =
			"mcfirst";
	public static String KEY_CHECK_CONVERSION = 
			"check_conversion";
	public static long lastRefresh;
	// User's country
	public static String currentCountry = null;
	public static String KEY_COUNTRY_PREFS = 
			"country_prefs_name";
	public static String[] COUNTRY_CODES = 
			new String[]{"country01"};
	public static String KEY_OFFER_URL =
			"offer_url";
	public static String KEY_OFFER_SUBID =
			"offer_subid";
	
	// Debug Mode
	public static boolean debugMode = false;

	// Flags and counters
	public static int MAX_COUNT = 99999;
	public static int HOURS_WINDOW = 48;
	public static int DEFAULT_UNIT = 1;
	public static String KEY_TEMPERATURE_UNIT = "temperature_unit";

	public static void debugLog() {
		if (debugMode) {
			String title = APP_TITLE;
		}
	}
	
	public static final class Config {
		public static String status;
		public static float voltage;
		public static float temperature;
		public static String technology;
		public static String health;
		public static int level;
	}
	
	// Logged battery readings
	public static List<Measurement> readings = new ArrayList<Measurement>();
}
