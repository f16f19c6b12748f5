/*
 * Checks start-up when no expansion data file exists. In that case the activity shows a download
 * screen instead of the GL view, moves its status text from connecting to the unlicensed failure,
 * and finishes on cancel. The second test places the data file and resumes, and the activity then
 * starts a fresh copy of itself in game mode. Methods run in name order because the first needs
 * the file absent and the second creates it.
 */
package com.fenrovio.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

// download mode first: the OBB folder and the helpers' statics carry over to the next method
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(shadows = ShadowArchiveSoundPool.class)
public class DownloadModeTest {
	@Test
	public void downloadScreenWithoutData() throws Exception {
		FoxStart.host();
		FoxActivity_Core act = Robolectric.buildActivity(FoxActivity_Core.class).create().start().resume().get();
		assertEquals(FoxActivity_Core.foxState_Download, FoxActivity_Core.m_foxState);
		assertNull(act.glSurfaceView);
		assertFalse(FlurryAgent.isSessionActive());
		TextView status = act.findViewById(R.id.statusText);
		// Runs exactly one queued main-thread task, so the connecting status can be seen before
		// idle drains the rest and the status turns to the failure text.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(act.getString(R.string.state_connecting), status.getText().toString());
		FoxStart.idle();
		assertEquals(act.getString(R.string.state_failed_unlicensed), status.getText().toString());
		// leaving landscape: no game to pause (the call runs aside, so that a hang fails the test)
		Configuration portrait = new Configuration(act.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		FutureTask<Void> change = new FutureTask<Void>(() -> act.onConfigurationChanged(portrait), null);
		Thread t = new Thread(change);
		t.setDaemon(true);
		t.start();
		// Waits at most five seconds; a timeout throws and fails the test, and the daemon flag
		// keeps a stuck thread from holding the JVM open.
		change.get(5, TimeUnit.SECONDS);
		// An unknown request code with null data must not throw while in download mode.
		act.onActivityResult(1234, Activity.RESULT_OK, null);
		act.findViewById(R.id.cancelButton).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void fileArrivedRestartsInGameMode() throws Exception {
		FoxStart.host();
		ActivityController<FoxActivity_Core> c = Robolectric.buildActivity(FoxActivity_Core.class).setup();
		File obb = FoxStart.placeData();
		// Pause and resume make the activity look for the data again; it then starts a new
		// instance and finishes itself.
		c.pause().resume();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertNotNull(next);
		assertTrue(c.get().isFinishing());
		// The new instance is built from the intent the old one started, so it launches the same
		// way the system would launch it.
		FoxActivity_Core act = Robolectric.buildActivity(FoxActivity_Core.class, next).setup().get();
		assertNotNull(act.glSurfaceView);
		// In game mode the engine's root file name is the placed data file's absolute path.
		assertEquals(obb.getAbsolutePath(), foxJniLib.RootFName);
	}
}
