/*
 * Checks the store links, status queries, vibration, log switch and orientation the engine asks
 * for through the helpers. opened sets the market, package name and build cache, then calls one of
 * the two unlock links and returns the URL the started intent carries. tearDown restores the
 * package name and the cached build field. Without that, rows and other tests would read values
 * left by an earlier call.
 */
package com.fenrovio.fox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Vibrator;

import com.calvotor.sdk.agent.SGAgent;
import com.calvotor.sdk.agent.SGLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

/** Store links, status queries, vibration, log switch and orientation, as the engine asks them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowArchiveSoundPool.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class StoreAndStatusTest {
	/**
	 * Indexed by the market digit 0, 1 or 2 of fox.market.
	 */
	static final String[] STORE = {"https://play.google.com/store/apps/details?id=",
		"http://www.samsungapps.com/appquery/appDetail.as?appId=", "amzn://apps/android?p="};
	ActivityController<FoxActivity_Core> c;
	FoxActivity_Core act;
	AudioHelper ah = AudioHelper.getInstance();

	@Before
	public void setUp() throws Exception {
		c = FoxStart.startGame();
		act = c.get();
	}

	@After
	public void tearDown() {
		System.clearProperty("fox.market");
		System.clearProperty("fox.tegra3");
		FoxActivity_Core.PackageName = act.getPackageName();
		// Set back to -1, the same value opened writes before each call.
		ReflectionHelpers.setStaticField(foxJniLib.class, "_sIsJpBuild", -1);
	}

	String opened(String market, String pkg, boolean ep1) {
		System.setProperty("fox.market", market);
		FoxActivity_Core.PackageName = pkg;
		ReflectionHelpers.setStaticField(foxJniLib.class, "_sIsJpBuild", -1);
		if (ep1)
			ah.openUnlockWebEp1();
		else
			ah.openUnlockWeb();
		// The URL of the view intent that the unlock call started.
		return shadowOf(act).getNextStartedActivity().getDataString();
	}

	@Test
	public void storeLinks() {
		// market tegra3 package model device -> id on the market's store, or R: the redirect page
		String[] rows = {"0 true com.a X X com.calvotor.sonic4ep2thd", "0 false com.a X X com.calvotor.sonic4ep2",
			"1 true com.a X X com.calvotor.sonic4ep2thd", "1 false com.a X X com.calvotor.sonic4ep2",
			"2 true com.a X X com.calvotor.sonic4ep2thd", "2 false com.a X X com.calvotor.sonic4ep2",
			"0 true jp.a X X jp.com.sega.sonic4ep2thd", "1 false jp.a X X jp.com.sega.sonic4ep2",
			"2 true jp.a X X jp.com.sega.sonic4ep2thd", "1 true com.a F-10D F-10D R",
			"2 true com.a ISW13F FJI13 R", "0 false com.a F-10D FJI13 com.calvotor.sonic4ep2"};
		// Fields are market, tegra3, package, model, device, and the expected id or R. For
		// example, "2 false com.a X X" followed by an id expects STORE[2] followed by that id.
		for (String row : rows) {
			String[] w = row.split(" ");
			System.setProperty("fox.tegra3", w[1]);
			ShadowBuild.setModel(w[3]);
			ShadowBuild.setDevice(w[4]);
			boolean fujitsu = w[5].equals("R");
			assertEquals(row, fujitsu ? "http://redirect.example/appli/sonic4_ep2/redirect_exp.jsp"
				: STORE[w[0].charAt(0) - '0'] + w[5], opened(w[0], w[2], false));
			// IsFujisModel must be true exactly for the rows that expect the redirect page.
			assertEquals(row, fujitsu, ah.IsFujisModel());
		}
		for (int m = 0; m < 3; m++) {
			// The ep1 links vary only with the market and whether the package starts with "jp.".
			assertEquals(STORE[m] + "com.calvotor.sonic4epi", opened("" + m, "com.a", true));
			assertEquals(STORE[m] + "jp.com.sega.sonic4ep1", opened("" + m, "jp.a", true));
		}
	}

	@Test
	public void status() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE));
		// A connected network counts as internet; one that is still connecting does not.
		cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
		assertTrue(ah.IsInternetEnabled());
		cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTING));
		assertFalse(ah.IsInternetEnabled());

		assertTrue(ah.IsBluetoothEnabled());
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		// Support is read when Init runs, so Init is called again after the shadow changes.
		bluetoothservice.getInstance().Init();
		assertFalse(ah.IsBluetoothEnabled());

		assertFalse(ah.EP1HasInstalled());
		ShadowPackageManager pm = shadowOf(act.getPackageManager());
		// Either package name counts; each is deleted again so the next one is checked on its own.
		for (String p : new String[] {"com.calvotor.sonic4epi", "jp.com.calvotor.sonic4ep1"}) {
			pm.installPackage(OverlayTest.pkg(p));
			assertTrue(p, ah.EP1HasInstalled());
			pm.deletePackage(p);
		}
	}

	@Test
	public void vibration() {
		ShadowVibrator v = shadowOf((Vibrator)act.getSystemService(Context.VIBRATOR_SERVICE));
		// Level 2 vibrates for 70 ms, and -1 stops the vibration.
		VibHelper.getInstance().Vibrate(2);
		assertTrue(v.isVibrating());
		assertEquals(70, v.getMilliseconds());
		VibHelper.getInstance().Vibrate(-1);
		assertFalse(v.isVibrating());
	}

	@Test
	public void logSwitchAndOrientation() {
		// setMarketPlace writes one log line under the SGAgent tag only while logging is enabled.
		int n = ShadowLog.getLogsForTag("SGAgent").size();
		SGLog.setLogEnabled(false);
		SGAgent.setMarketPlace(1);
		assertEquals(n, ShadowLog.getLogsForTag("SGAgent").size());
		SGLog.setLogEnabled(true);
		SGAgent.setMarketPlace(1);
		assertEquals(n + 1, ShadowLog.getLogsForTag("SGAgent").size());

		int own = act.getRequestedOrientation();
		act.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
		// Pause and resume restore the activity's own orientation.
		c.pause().resume();
		assertEquals(own, act.getRequestedOrientation());
	}
}
