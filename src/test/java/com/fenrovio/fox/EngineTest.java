/*
 * Runs the engine on a small archive the test builds itself and uses trace output to check archive
 * lookup, the game loop and lifecycle pausing. engine captures standard output with the fox.trace
 * property set and waits for the expected trace lines. start writes a two-entry stored zip as the
 * expansion file, launches the activity and creates the GL surface. Other test classes reuse both
 * helpers, so their behaviour matters beyond this file.
 */
package com.fenrovio.fox;

import static org.junit.Assert.*;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;

import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	/**
	 * Each entry's content is its own name, so any byte range can be checked against the name with
	 * no extra data.
	 */
	static final String[] ENTRIES = {"SOUND/MUSIC/S4EP2BGM_001_title.mp3", "DATA/b.bin"};

	/** Runs r with the engine trace on; waits up to 5 s for each wanted line to reach the engine. */
	static String engine(Runnable r, String... want) throws Exception {
		// The original stream is kept so the finally block can restore it even if r or the wait
		// throws.
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Autoflush is on, so each printed line reaches b immediately and the polling below can
		// see it.
		System.setOut(new PrintStream(b, true));
		System.setProperty("fox.trace", "true");
		try {
			r.run();
			// Polls every 10 ms for at most 500 rounds, about 5 s, until each wanted text appears
			// as a whole line prefixed by "fox: "; it stops early once all of them match.
			for (int i = 0; i < 500 && !Arrays.stream(want).allMatch(w -> b.toString().contains("fox: " + w + "\n")); i++)
				Thread.sleep(10);
		} finally {
			System.clearProperty("fox.trace");
			System.setOut(out);
		}
		// Checked again after output is restored, so a timeout reports the missing line together
		// with everything that was captured.
		for (String w : want)
			assertTrue(w + " in\n" + b, b.toString().contains("fox: " + w + "\n"));
		return b.toString();
	}

	/** Own archive (stored entries, each holding its name) as the expansion file; launch, then the surface. */
	static ActivityController<FoxActivity_Core> start(boolean shown) throws Exception {
		FoxStart.host();
		// The zip is written to the path placeData returns before the activity is created, so
		// onCreate finds it.
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(FoxStart.placeData()))) {
			for (String n : ENTRIES) {
				ZipEntry e = new ZipEntry(n);
				CRC32 crc = new CRC32();
				crc.update(n.getBytes());
				// A STORED entry needs its size and CRC set before putNextEntry; the bytes then
				// lie uncompressed in the file, so offsets into it can be read directly. For
				// example, "DATA/b.bin" gets size 10.
				e.setMethod(ZipEntry.STORED);
				e.setSize(n.length());
				e.setCrc(crc.getValue());
				z.putNextEntry(e);
				z.write(n.getBytes());
			}
		}
		ActivityController<FoxActivity_Core> c = Robolectric.buildActivity(FoxActivity_Core.class).create();
		// Only a shown start goes through start, resume, visible and focus; otherwise the activity
		// stays just after create.
		if (shown)
			c.start().resume().visible().windowFocusChanged(true);
		FoxStart.surfaceCreated(c.get());
		return c;
	}

	static boolean is(String flag) {
		// Reads a boolean field of the engine object by reflection; flag must name a boolean field
		// or the cast fails.
		return ReflectionHelpers.getField(foxJniLib.sFoxJniLib, flag);
	}

	@Test
	public void archiveEntries() throws Exception {
		start(false); // onCreate finds the archive; no analytics session is left open for lifecycle
		byte[] obb = Files.readAllBytes(new File(foxJniLib.RootFName).toPath());
		for (String n : ENTRIES) {
			foxJniLib.LPK_FileInfo i = foxJniLib.GetLPKFileInfo(n);
			// The offset and length point at raw bytes inside the file, so slicing them must give
			// back the entry's name.
			assertEquals(n, new String(Arrays.copyOfRange(obb, i.offset, i.offset + i.length)));
		}
		// A missing entry comes back as an info object with length 0.
		assertEquals(0, foxJniLib.GetLPKFileInfo("DATA/none").length);
	}

	@Test
	public void lifecycle() throws Exception {
		ActivityController<FoxActivity_Core> c = start(true);
		FoxActivity_Core act = c.get();
		assertEquals(FoxActivity_Core.foxState_Normal, FoxActivity_Core.m_foxState);
		// The renderer is private to GLSurfaceView and is read by reflection, so the test can
		// drive frames itself on this thread.
		GLSurfaceView.Renderer r = ReflectionHelpers.getField(act.glSurfaceView, "mRenderer");
		// the game loop runs (after audio set-up) while the GL host draws
		assertTrue(engine(() -> {
			for (int i = 0; i < 60; i++)
				r.onDrawFrame(null);
		}, "GameProcess").contains("fox: DrawFrame "));
		AudioHelper a = AudioHelper.getInstance();
		a.MusicSetDataSource(0, "Title");
		a.MusicStart(0);
		MediaPlayer mp = a.m_ScbInfoArray[0].player;
		c.pause(); // music paused by the system still reports playing
		assertTrue(is("mPaused"));
		assertFalse(mp.isPlaying());
		assertEquals(0, a.GetMusicState(0));
		c.resume();
		assertFalse(is("mPaused"));
		assertTrue(mp.isPlaying());
		act.onWindowFocusChanged(false); // within a second of resume
		assertTrue(is("mPaused"));
		act.onWindowFocusChanged(true);
		assertFalse(is("mPaused"));
		// Moves the main looper's clock one second past the resume, so the next focus loss falls
		// outside the window in which it pauses.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		act.onWindowFocusChanged(false); // a second after
		assertFalse(is("mPaused"));
		Configuration conf = new Configuration();
		conf.orientation = Configuration.ORIENTATION_PORTRAIT;
		act.onConfigurationChanged(conf);
		// Portrait hides the root layout and pauses the engine; landscape makes the layout visible
		// again.
		assertEquals(View.INVISIBLE, act.GetRootFrameLayout().getVisibility());
		assertTrue(is("mPaused"));
		conf.orientation = Configuration.ORIENTATION_LANDSCAPE;
		act.onConfigurationChanged(conf);
		assertEquals(View.VISIBLE, act.GetRootFrameLayout().getVisibility());
		c.stop();
		assertFalse(FlurryAgent.isSessionActive());
		// SafeExit sets the exited flag, and the game thread must end within 5 s of it.
		foxJniLib.SafeExit();
		assertTrue(is("mExited"));
		Thread t = ReflectionHelpers.getStaticField(foxJniLib.class, "m_GameThread");
		t.join(5000);
		assertFalse(t.isAlive());
	}
}
