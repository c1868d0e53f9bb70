// Stand-in for the Google+ client (obfuscated name): wraps the connection a.
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.b;
import com.google.android.gms.internal.ed;
import com.google.android.gms.internal.ef;

public final class a_2 {

	public final ed a;

	public a_2(ed client) {
		a = client;
	}

	// Builder: context a, callbacks b, failed listener c, settings d.
	public static final class a_3 {
		public final Context a;
		public final b.a_2 b;
		public final b.b_2 c;
		public final ef d = new ef();

		public a_3(Context context, b.a_2 callbacks, b.b_2 failedListener) {
			a = context;
			b = callbacks;
			c = failedListener;
		}
	}
}
