// Stand-in for MobileCore's interstitial callback.
package com.ironsource.mobilcore;

public interface CallbackResponse {

	enum TYPE { INTERSTITIAL_CLOSED, INTERSTITIAL_BACK_PRESSED, INTERSTITIAL_NOT_READY }

	void onConfirmation(TYPE type);
}
