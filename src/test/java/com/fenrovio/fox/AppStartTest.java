/*
 * Checks application start-up under Robolectric: each flavour, chosen through system properties,
 * must give the analytics agent its app key and market place and give the push service its
 * production key pair. An opened-notification broadcast must also start the game activity in a new
 * task.
 */
package com.fenrovio.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.calvotor.sdk.agent.SGAgent;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	/**
	 * The flavour properties are process-wide, so clearing them keeps one test's flavour out of
	 * the next.
	 */
	@After
	public void clearFlavour() {
		System.clearProperty("fox.market");
		System.clearProperty("fox.tegra3");
		System.clearProperty("fox.lite");
	}

	@Test
	public void flavoursSetAgentMarketAndPush() {
		// market, tegra3, lite -> market place, push key pair
		String[][] cases = {
			{"0", "1", "0", "6", "TEGRA_FULL"}, {"0", "1", "1", "6", "TEGRA_LITE"},
			{"0", "0", "0", "1", "FULL"}, {"0", "0", "1", "1", "LITE"},
			{"1", "1", "0", "5", "TEGRA_FULL"}, {"2", "1", "1", "2", "TEGRA_LITE"}};
		for (String[] c : cases) {
			System.setProperty("fox.market", c[0]);
			System.setProperty("fox.tegra3", c[1]);
			System.setProperty("fox.lite", c[2]);
			// onCreate runs again on the same application for each row, so each check reads the
			// configuration that this call set up.
			RuntimeEnvironment.getApplication().onCreate();
			// The joined row labels any failing assertion with its case.
			String flavour = String.join(",", c);
			assertEquals(flavour, c[2].equals("1") ? "YOUR_SEGA_APP_KEY_LITE" : "YOUR_SEGA_APP_KEY_FULL", SGAgent.getAppKey());
			assertEquals(flavour, Integer.parseInt(c[3]), SGAgent.getMarketPlace());
			AirshipConfigOptions o = UAirship.shared().getAirshipConfigOptions();
			assertTrue(flavour, o.inProduction);
			assertEquals(flavour, "YOUR_PROD_APP_KEY_" + c[4], o.productionAppKey);
			assertEquals(flavour, "YOUR_PROD_APP_SECRET_" + c[4], o.productionAppSecret);
		}
		// These push settings are checked once, on the state the last flavour left.
		assertSame(IntentReceiver.class, PushManager.shared().getIntentReceiver());
		assertTrue(PushManager.shared().getPreferences().isSoundEnabled());
		assertFalse(PushManager.shared().getPreferences().isVibrateEnabled());
	}

	@Test
	public void openedNotificationStartsGame() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The receiver is built from the class registered with the push service, so this also
		// checks that registration.
		BroadcastReceiver r = PushManager.shared().getIntentReceiver().getDeclaredConstructor().newInstance();
		r.onReceive(app, new Intent(PushManager.ACTION_NOTIFICATION_OPENED));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(FoxActivity_Core.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
