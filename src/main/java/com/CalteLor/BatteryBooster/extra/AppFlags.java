package com.CalteLor.BatteryBooster.extra;

/**
 * Flags set by the service's server control check
 *
 */
public final class AppFlags {

	// house ad: shown when enabled, of type serverUrl, pointing at apiKey
	public static boolean enabled = false;
	public static String serverUrl;
	public static String apiKey;

	// ad networks
	public static final class Toggles {
		public static boolean mobileCoreEnabled = false;
		public static boolean rateEnabled = false;
		public static boolean heyzapEnabled = false;
	}
}
