// Stand-in for Google Play Services' connection result (obfuscated name): holds an error code.
package com.google.android.gms.common;

public final class a_2 {

	public final int a;

	public a_2(int errorCode) {
		a = errorCode;
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + a + "}";
	}
}
