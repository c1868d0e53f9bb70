/*
 * Waits twenty seconds after the alarm turns mobile data on (ticks every five seconds do nothing),
 * then switches data off through the service unless the screen is on or its charging flag is set.
 */
package com.CalteLor.BatteryBooster.svc;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.PowerManager;

final class DataOffTimer extends CountDownTimer {

	final BatteryBoosterServiceReceiver receiver;

	DataOffTimer(BatteryBoosterServiceReceiver batteryBoosterService) {
		super(20000, 5000);
		receiver = batteryBoosterService;
	}
	
	@Override
	public final void onTick(long millisUntilFinished) {
	}
	
	@Override
	public final void onFinish() {
		PowerManager pm = (PowerManager) receiver.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		
		if(!isScreenOn && !receiver.charging) {
			receiver.setMobileDataEnabled(false);
		}
	}

}
