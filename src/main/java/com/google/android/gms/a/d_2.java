package com.google.android.gms.a;

import android.content.Context;

import com.google.android.gms.internal.g;

public final class d_2 {

    public final g a;

    public d_2(Context context) {
	this.a = new g(context);
    }

    public final void a(String adUnitId) {
	g core = this.a;
	if (core.e != null) {
	    throw new IllegalStateException("The ad unit ID can only be set once on InterstitialAd.");
	}
	core.e = adUnitId;
    }
}
