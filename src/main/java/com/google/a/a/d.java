package com.google.a.a;

import android.app.Activity;

@Deprecated
public interface d<ADDITIONAL_PARAMETERS extends g, SERVER_PARAMETERS extends f>
    extends b_2<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {

  public abstract void requestInterstitialAd(
      e listener,
      Activity activity,
      SERVER_PARAMETERS serverParameters,
      a_2 request,
      ADDITIONAL_PARAMETERS additionalParameters);

  public abstract void showInterstitial();
}
