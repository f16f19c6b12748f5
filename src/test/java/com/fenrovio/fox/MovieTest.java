/*
 * Plays movies through AudioHelper as the engine would and checks the switch between the GL view
 * and the video view. play calls VideoSetDataSource on its own thread and lets main-thread work
 * run. It then fires the surface callbacks the video view needs before it opens a player, and
 * returns that player. backInGame asserts the state the activity must return to once a movie ends,
 * is skipped or is not found.
 */
package com.fenrovio.fox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MovieTest {
	static FoxActivity_Core act() throws Exception {
		return FoxStart.startGame().get();
	}

	/** The engine asks for a movie from its thread; the window then creates the video surface. */
	static MediaPlayer play(FoxActivity_Core act, String name) throws Exception {
		Thread engine = new Thread(() -> AudioHelper.getInstance().VideoSetDataSource(name));
		engine.start();
		// Joined before the state check, so the change made on that thread is visible here.
		engine.join();
		assertEquals(FoxActivity_Core.foxState_Movie, FoxActivity_Core.m_foxState);
		FoxStart.idle();
		// The video counts as playing even before its surface exists.
		assertEquals(1, AudioHelper.getInstance().VideoIsPlaying());
		MovieHelper.myVideoView v = act.myVideoView;
		// The video view shares the GL view's parent, and the GL view is hidden with GONE, not
		// INVISIBLE.
		assertSame(act.glSurfaceView.getParent(), v.getParent());
		assertEquals(View.GONE, act.glSurfaceView.getVisibility());
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(v).getFakeSurfaceHolder();
		// Fires the holder's callbacks by hand with the screen size, as the window would when it
		// creates the surface.
		for (SurfaceHolder.Callback c : h.getCallbacks()) {
			c.surfaceCreated(h);
			c.surfaceChanged(h, 0, FoxActivity_Core.ScreenWidth, FoxActivity_Core.ScreenHeight);
		}
		FoxStart.idle();
		// The player is a private field, and it is null when the movie file cannot be found.
		return ReflectionHelpers.getField(v, "mMediaPlayer");
	}

	static void backInGame(FoxActivity_Core act) {
		assertEquals(FoxActivity_Core.foxState_Normal, FoxActivity_Core.m_foxState);
		assertEquals(View.VISIBLE, act.glSurfaceView.getVisibility());
		assertEquals(View.GONE, act.myVideoView.getVisibility());
		assertNull(ReflectionHelpers.getField(act.myVideoView, "mMediaPlayer"));
	}

	@Test
	public void introPlaysFromArchiveToItsEnd() throws Exception {
		FoxActivity_Core act = act();
		// With this transform, the data source records the descriptor offset, so the assertion
		// shows playback starts at the entry's offset inside the archive.
		DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
		MediaPlayer mp = play(act, "intro");
		foxJniLib.LPK_FileInfo entry = foxJniLib.GetLPKFileInfo("MOVIE/intro.mp4");
		assertTrue(entry.length > 0);
		assertEquals(DataSource.toDataSource("fd@" + entry.offset), shadowOf(mp).getDataSource());
		assertTrue(mp.isPlaying());
		assertEquals(FoxActivity_Core.foxState_Movie, FoxActivity_Core.m_foxState);
		// After one second of main-looper time the movie has ended and the game view is back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		backInGame(act);
	}

	@Test
	public void tapOrKeySkips() throws Exception {
		FoxActivity_Core act = act();
		for (int i = 0; i < 2; i++) {
			assertTrue(play(act, "intro").isPlaying());
			MovieHelper.myVideoView v = act.myVideoView;
			if (i == 0)
				assertTrue(v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0)));
			else
				assertTrue(v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A)));
			FoxStart.idle();
			backInGame(act);
		}
		// After two plays the parent holds only the GL view and one video view, so the second play
		// did not add another view.
		assertEquals(2, ((ViewGroup)act.glSurfaceView.getParent()).getChildCount());
	}

	@Test
	public void missingMovieEndsAtOnce() throws Exception {
		FoxActivity_Core act = act();
		// A name with no archive entry yields no player, and the game returns at once.
		assertNull(play(act, "nothere"));
		backInGame(act);
	}
}
