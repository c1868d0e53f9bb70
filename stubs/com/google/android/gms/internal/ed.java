// Stand-in for the Google+ client connection (obfuscated name): there is no sign-in service, so
// connecting always fails through the failed listener and nothing connects by itself.
package com.google.android.gms.internal;

import android.content.Context;

import com.google.android.gms.common.a_2;
import com.google.android.gms.common.b;

public final class ed {

	// ConnectionResult.SIGN_IN_REQUIRED
	static final int SIGN_IN_REQUIRED = 4;

	final Context context;
	public final b.a_2 callbacks;
	public final b.b_2 failedListener;
	final hu settings;

	public ed(Context context, b.a_2 callbacks, b.b_2 failedListener, hu settings) {
		this.context = context;
		this.callbacks = callbacks;
		this.failedListener = failedListener;
		this.settings = settings;
	}

	public void c() {
	}

	// Connect.
	public void d() {
		if (failedListener != null) {
			failedListener.a(new a_2(SIGN_IN_REQUIRED));
		}
	}

	// Disconnect.
	public void g() {
	}
}
