// Stand-in for the Google+ settings data (obfuscated name): just holds the values.
package com.google.android.gms.internal;

public final class hu {

	public final String a, e, f, g;
	public final String[] b, c, d;

	public hu(String a, String[] b, String[] c, String[] d, String e, String f, String g) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.e = e;
		this.f = f;
		this.g = g;
	}
}
