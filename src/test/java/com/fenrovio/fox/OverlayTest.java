/*
 * Opens each overlay the engine can request through AudioHelper in a 1280x720 landscape game. It
 * checks how each overlay is attached to the root layout, what touches on it do and how it goes
 * away. The fox.market property picks which more-games layout appears and is cleared after every
 * test. act.m_mgView holds the current overlay and must be null once that overlay closes.
 */
package com.fenrovio.fox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.ads.AdView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Overlays the engine opens through AudioHelper: more games, upsell, sign-in, ad banner. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowArchiveSoundPool.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class OverlayTest {
	FoxActivity_Core act;
	AudioHelper ah = AudioHelper.getInstance();

	/**
	 * Also used by StoreAndStatusTest to install packages.
	 */
	static PackageInfo pkg(String name) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = name;
		return pi;
	}

	@Before
	public void setUp() throws Exception {
		act = FoxStart.startGame().get();
	}

	@After
	public void tearDown() {
		System.clearProperty("fox.market");
	}

	void touch(View v, int action, float x, float y) {
		// A single-pointer event at a position relative to the view itself.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void moreGames() throws Exception {
		System.setProperty("fox.market", "0");
		// With market 0, a progress placeholder comes first; once main tasks run, a games view
		// held in a static field replaces it.
		ah.CallMoreGames();
		FrameLayout mg = act.m_mgView;
		assertSame(act.GetRootFrameLayout(), mg.getParent());
		assertTrue(mg.getChildAt(0) instanceof ProgressBar);
		FoxStart.idle();
		View games = ReflectionHelpers.getStaticField(AudioHelper.class, "applifierView");
		assertNotNull(games.getParent());
		assertNull(act.m_mgView);
		assertNull(mg.getParent());
		ah.CallCloseMoreGames();
		FoxStart.idle();
		assertNull(games.getParent());
		// Closing also clears the static reference, not just the view's parent.
		assertNull(ReflectionHelpers.getStaticField(AudioHelper.class, "applifierView"));

		System.setProperty("fox.market", "1");
		ah.CallMoreGames();
		FoxStart.idle();
		// With market 1, the first child is an image grid built from the mgbg drawable.
		ImageView grid = (ImageView)act.m_mgView.getChildAt(0);
		assertEquals(R.drawable.mgbg, shadowOf(grid.getDrawable()).getCreatedFromResId());
		// A touch at 27% of the width and 40% of the height plays the Ok sound and opens a store
		// page.
		EngineTest.engine(() -> touch(grid, MotionEvent.ACTION_DOWN, 0.27f * grid.getWidth(), 0.4f * grid.getHeight()), "nativePlaySe Ok");
		assertEquals("http://www.samsungapps.com/appquery/appDetail.as?appId=com.calvotor.vtc",
			shadowOf(act).getNextStartedActivity().getDataString());
		// The third child of the overlay is its close control.
		act.m_mgView.getChildAt(2).performClick();
		assertNull(act.m_mgView);
	}

	@Test
	public void upsell() throws Exception {
		SharedPreferences pref = act.getPreferences(Context.MODE_PRIVATE);
		// The touch points below are given for a layout 540 high and scaled to the real screen
		// height.
		float s = FoxActivity_Core.ScreenHeight / 540f;
		ah.CallEp1UpShell();
		FoxStart.idle();
		View first = act.m_mgView.getChildAt(0);
		EngineTest.engine(() -> touch(first, MotionEvent.ACTION_UP, 900 * s, 30 * s), "nativePlaySe Cancel");
		assertNull(act.m_mgView);
		// After it has been shown once, the next nine calls show nothing; the tenth call after
		// that shows it again.
		for (int i = 0; i < 9; i++) {
			ah.CallEp1UpShell();
			FoxStart.idle();
			assertNull(act.m_mgView);
		}
		ah.CallEp1UpShell();
		FoxStart.idle();
		View bg = act.m_mgView.getChildAt(0);
		EngineTest.engine(() -> touch(bg, MotionEvent.ACTION_UP, 400 * s, 350 * s), "nativePlaySe Ok");
		assertEquals("https://play.google.com/store/apps/details?id=com.calvotor.sonic4epi",
			shadowOf(act).getNextStartedActivity().getDataString());
		touch(bg, MotionEvent.ACTION_UP, 850 * s, 500 * s);
		assertNull(act.m_mgView);
		// Closing after the store link stores -1, and from then on no call shows the upsell.
		assertEquals(-1, pref.getInt("Ep1ShellSav", 0));
		for (int i = 0; i < 11; i++) {
			ah.CallEp1UpShell();
			FoxStart.idle();
			assertNull(act.m_mgView);
		}

		// With the counter reset and the other game installed, nothing is shown and the counter
		// stays 0.
		pref.edit().putInt("Ep1ShellSav", 0).commit();
		shadowOf(act.getPackageManager()).installPackage(pkg("com.calvotor.sonic4epi"));
		ah.CallEp1UpShell();
		FoxStart.idle();
		assertNull(act.m_mgView);
		assertEquals(0, pref.getInt("Ep1ShellSav", 0));
	}

	@Test
	public void signIn() {
		ah.CallSegaIdLogin(0);
		FoxStart.idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void adBanner() {
		ADHelper.Inst().Init();
		FoxStart.idle();
		FrameLayout root = act.GetRootFrameLayout();
		AdView ad = null;
		// The banner is found by type among the root's children, since its index is not fixed
		// here.
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof AdView)
				ad = (AdView)root.getChildAt(i);
		// The banner is anchored to the top edge.
		assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams)ad.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
		ah.SetAdsShow(true);
		FoxStart.idle();
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertTrue(ADHelper.Inst().IsShow());
		ah.SetAdsShow(false);
		FoxStart.idle();
		assertEquals(View.GONE, ad.getVisibility());
		assertFalse(ADHelper.Inst().IsShow());
	}
}
