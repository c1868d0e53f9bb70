// Stand-in for the Google+ client settings (obfuscated name): account a, scopes b, and the rest.
package com.google.android.gms.internal;

import java.util.ArrayList;

public final class ef {

	public String a;
	public final ArrayList<String> b = new ArrayList<String>();
	public String[] c = new String[0];
	public String d;
	public String e;
	public String[] f = new String[0];
	public String g;
}
