// Stand-in for Google Play Services' availability check (obfuscated name): 0 means available.
package com.google.android.gms.common;

import android.content.Context;

public final class e {

	public static int a(Context context) {
		return 0;
	}
}
