/*
 * Checks that launching Splash with an extra starts BatteryBoosterServiceReceiver as a service,
 * opens BatteryBooster carrying the same extra, and finishes Splash.
 */
package com.CalteLor.BatteryBooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.CalteLor.BatteryBooster.svc.BatteryBoosterServiceReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends Host {

	@Test
	public void startsTheServiceAndOpensTheMainScreenWithTheExtras() {
		Activity splash = Robolectric.buildActivity(Splash.class,
				new Intent(Intent.ACTION_MAIN).putExtra("xtra", "xtra")).setup().get();

		assertEquals(BatteryBoosterServiceReceiver.class.getName(),
				shadowOf(splash).getNextStartedService().getComponent().getClassName());
		// Robolectric keeps started services and started activities in separate queues, so reading
		// the service first does not consume this intent.
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(BatteryBooster.class.getName(), main.getComponent().getClassName());
		assertEquals("xtra", main.getStringExtra("xtra"));
		assertTrue(splash.isFinishing());
	}
}
