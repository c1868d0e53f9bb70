package com.CalteLor.BatteryBooster.extra;

/**
 * Flags set by the service's server control check
 *
 */
public final class AppFlags {

	// house ad: shown when enabled, of type houseType, pointing at houseLink
	public static boolean houseEnabled = false;
	public static String houseType;
	public static String houseLink;

	// ad networks
	public static final class Toggles {
		public static boolean adsEnabled = false;
		public static boolean startAppEnabled = false;
		public static boolean heyzapEnabled = false;
	}
}
