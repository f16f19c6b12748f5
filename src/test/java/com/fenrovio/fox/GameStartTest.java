/*
 * Starts the game on a 1920x1200 landscape display with the data file present and checks what
 * launch sets up. That covers the archive path, where the GL view sits in the layout, the derived
 * screen and draw sizes, and that both analytics sessions open. It then stops and restarts under
 * other fox.tegra3 and fox.lite values, expecting each session to close and reopen with the key
 * those properties choose.
 */
package com.fenrovio.fox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.calvotor.sdk.agent.SGAgent;
import com.flurry.android.FlurryAgent;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowArchiveSoundPool.class, qualifiers = "w1920dp-h1200dp-land-mdpi")
public class GameStartTest {
	@After
	public void clearFlavour() {
		// Cleared after each test so the flavour properties do not leak into other tests in the
		// same JVM.
		System.clearProperty("fox.tegra3");
		System.clearProperty("fox.lite");
	}

	@Test
	public void dataPresentStartsGame() throws Exception {
		FoxStart.host();
		File obb = FoxStart.placeData();
		ActivityController<FoxActivity_Core> c = Robolectric.buildActivity(FoxActivity_Core.class).setup();
		FoxActivity_Core act = c.get();
		assertEquals(obb.getAbsolutePath(), foxJniLib.RootFName);
		// The GL view is the first child of the root layout's first child.
		assertSame(act.glSurfaceView, ((ViewGroup)act.GetRootFrameLayout().getChildAt(0)).getChildAt(0));
		// display 1920x1200 -> 16:9 screen 1920x1080 -> draw capped at 1280x720
		assertArrayEquals(new int[] {1920, 1200, 1920, 1080, 1280, 720}, new int[] {FoxActivity_Core.DisplayWidth,
			FoxActivity_Core.DisplayHeight, FoxActivity_Core.ScreenWidth, FoxActivity_Core.ScreenHeight,
			FoxActivity_Core.DrawWidth, FoxActivity_Core.DrawHeight});
		// The view's height follows the 16:9 screen height of 1080, not the display's 1200.
		assertEquals(1080, act.glSurfaceView.getLayoutParams().height);
		assertTrue(FlurryAgent.isSessionActive());
		assertTrue(SGAgent.isSessionActive());
		// Before either property is set, the tegra3 key is the one expected.
		assertEquals("FLURRY_API_KEY_TEGRA3", FlurryAgent.getApiKey());
		FoxStart.surfaceCreated(act);
		assertEquals(FoxActivity_Core.foxState_Normal, FoxActivity_Core.m_foxState);

		// sessions end on stop and open again on start, keyed by Tegra3/lite
		String[][] keys = {{"1", "1", "FLURRY_API_KEY_TEGRA3_LITE"}, {"0", "1", "FLURRY_API_KEY"}};
		for (String[] k : keys) {
			c.pause().stop();
			assertFalse(FlurryAgent.isSessionActive());
			assertFalse(SGAgent.isSessionActive());
			System.setProperty("fox.tegra3", k[0]);
			System.setProperty("fox.lite", k[1]);
			// Restart and resume open the sessions again, reading the properties fresh.
			c.restart().resume();
			assertEquals(k[2], FlurryAgent.getApiKey());
			assertTrue(FlurryAgent.isSessionActive() && SGAgent.isSessionActive());
		}
	}
}
