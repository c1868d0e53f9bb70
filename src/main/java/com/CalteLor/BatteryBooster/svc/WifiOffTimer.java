package com.CalteLor.BatteryBooster.svc;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.PowerManager;

/**
 * turns wifi off again after the alarm enabled it, unless the screen is on or the phone is charging
 *
 */
final class WifiOffTimer extends CountDownTimer {
	
	final BatteryBoosterServiceReceiver receiver;

	WifiOffTimer (final BatteryBoosterServiceReceiver receiver) {
		super(20000, 5000);
		this.receiver = receiver;
	}
	
	@Override
	public final void onTick(long millisUntilFinished) {
	}
	
	@Override
	public final void onFinish() {
		PowerManager pm = (PowerManager) receiver.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		
		if(!isScreenOn && !receiver.charging) {
			receiver.setWifiEnabled(false);
		}
	}
}
