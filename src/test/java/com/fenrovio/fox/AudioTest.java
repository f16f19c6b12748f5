/*
 * Drives AudioHelper inside a running game: effects reach a SoundPool shadow that records stream
 * calls, and music reaches shadow MediaPlayers that read archive entries. Each test starts the
 * game, waits until the default effect table is loaded, and then clears the music slots, the
 * played samples and the recorded calls. The tests cover effects by handle, layered cues,
 * switching effect tables, music looping and states, and the system lock.
 */
package com.fenrovio.fox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioTest.StreamPool.class)
public class AudioTest {
	/** The archive SoundPool host part, also keeping the calls on streams and samples. */
	@Implements(SoundPool.class)
	public static class StreamPool extends ShadowArchiveSoundPool {
		/**
		 * Static, so it is shared by every test; the setup clears it, and it keeps calls in order
		 * with their stream or sample IDs.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected void stop(int id) {
			calls.add("stop" + id);
		}

		@Implementation
		protected void pause(int id) {
			calls.add("pause" + id);
		}

		@Implementation
		protected void resume(int id) {
			calls.add("resume" + id);
		}

		@Implementation
		protected void setVolume(int id, float l, float r) {
			calls.add("vol" + l);
		}

		@Implementation
		protected boolean unload(int id) {
			calls.add("unload" + id);
			return true;
		}
	}

	/**
	 * Sample file names from the default table; plays() maps each of them to its archive entry
	 * under SOUND/SFX.
	 */
	static final String OK = "S4EP2FX_001_ok", CANCEL = "S4EP2FX_002_cancel", RING = "S4EP2FX_010_ring",
			SPIN = "S4EP2FX_020_spin", ECHO = "S4EP2FX_021_spin_echo", GEAR = "S4EP2FX_201_gear";
	AudioHelper ah;

	@Before
	public void game() throws Exception {
		FoxStart.startGame();
		// pieces longer than the title's loop end
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// A MediaPlayer source given by file descriptor becomes fd@<offset>, and source() builds
		// the same form for comparison.
		DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
		ah = AudioHelper.getInstance();
		// the game thread's Initialise loads the default effects
		FoxStart.await(() -> id(CANCEL) > 0 && ah.isDoneBuildSp() != 0);
		// Clearing after the wait drops the loading's own plays and calls, so each test sees only
		// its own.
		ah.mpReset();
		pool().clearPlayed();
		StreamPool.calls.clear();
	}

	ShadowSoundPool pool() {
		return shadowOf((SoundPool)ReflectionHelpers.getField(ah, "Sounds"));
	}

	int id(String file) {
		HashMap<String, ?> ids = ReflectionHelpers.getField(ah, "g_sfxFile_SndIdList");
		Object e = ids.get(file);
		// A file that is not in the loaded table gives 0, which both the setup's wait and the zone
		// test rely on.
		return e == null ? 0 : (Integer)ReflectionHelpers.getField(e, "SoundID");
	}

	static foxJniLib.LPK_FileInfo entry(String name) {
		foxJniLib.LPK_FileInfo f = foxJniLib.GetLPKFileInfo(name);
		assertTrue(name, f.length > 0);
		return f;
	}

	/** What a MediaPlayer reads: the archive entry's offset. */
	static DataSource source(String name) {
		return DataSource.toDataSource("fd@" + entry(name).offset);
	}

	List<ShadowSoundPool.Playback> plays(String file) {
		foxJniLib.LPK_FileInfo f = entry("SOUND/SFX/" + file + ".ogg");
		// The shadow keys loads from a descriptor by offset and length, so this finds the plays of
		// that entry's sample.
		return pool().getPathPlaybacks(ShadowArchiveSoundPool.name(f.offset, f.length));
	}

	void effects(String set) throws Exception {
		ah.asyncBuildSpData(set);
		// Building runs on another thread, and waiting for isDoneBuildSp keeps the checks off a
		// half-loaded table.
		FoxStart.await(() -> ah.isDoneBuildSp() != 0);
	}

	@Test
	public void playSeReachesSoundPoolThroughEngine() throws Exception {
		foxJniLib.PlaySE("Cancel");
		for (int i = 0; i < 500; i++) {
			synchronized (foxJniLib.sFoxJniLib) {
				// The loop waits until m_nativePlaySeName is null again, read under the sFoxJniLib
				// lock; after 500 tries it gives up and the assertion decides.
				if (ReflectionHelpers.getStaticField(foxJniLib.class, "m_nativePlaySeName") == null)
					break;
			}
			Thread.sleep(10);
		}
		assertEquals(1, plays(CANCEL).size());
	}

	@Test
	public void effectsByHandle() throws Exception {
		ah.PlaySound("Ring", 0.5f, 3);
		// Ring's table volume of 0.8 times the requested 0.5 gives 0.4.
		assertEquals(0.4f, plays(RING).get(0).leftVolume, 0);
		ah.PauseSound(3);
		ah.ResumeSound(3);
		ah.SetVolume(3, 0.5f);
		ah.StopSound(3);
		// The expected list holds one stop, so stopping a handle that is already stopped must make
		// no call.
		ah.StopSound(3);
		assertEquals(Arrays.asList("pause1", "resume1", "vol0.4", "stop1"), StreamPool.calls);
		StreamPool.calls.clear();
		// layered: both synths play, the second at its own volume
		ah.PlaySound("Spin", 1f, 4);
		assertEquals(1, plays(SPIN).size());
		assertEquals(0.5f, plays(ECHO).get(0).leftVolume, 0);
		ah.PlaySound("NoSuchCue", 1f, 4);
		assertTrue(StreamPool.calls.isEmpty());
		assertEquals(1, plays(SPIN).size());
		// playing again on the handle stops its two streams first
		ah.PlaySound("Spin", 1f, 4);
		assertEquals(Arrays.asList("stop1", "stop1"), StreamPool.calls);
		assertEquals(2, plays(ECHO).size());
		// Worldmap plays on MediaPlayer slot 5 from its archive entry, not through the pool.
		ah.PlaySound("Worldmap", 1f, -1);
		MediaPlayer mp = ah.m_ScbInfoArray[5].player;
		assertEquals(source("SOUND/SFX/S4EP2FX_146a_Worldmap1_44.ogg"), shadowOf(mp).getDataSource());
		assertTrue(mp.isPlaying());
	}

	@Test
	public void zoneSetKeepsSharedFiles() throws Exception {
		int ok = id(OK), cancel = id(CANCEL);
		// Unload calls carry sample IDs, so the list is built before the switch, while those IDs
		// are still in the table.
		List<String> dropped = Arrays.asList("unload" + id(RING), "unload" + id(SPIN), "unload" + id(ECHO));
		try {
			effects("zone2");
			// OK and Cancel are in both tables, so they keep their sample IDs and are never
			// unloaded.
			assertEquals(ok, id(OK));
			assertEquals(cancel, id(CANCEL));
			assertEquals(0, id(RING));
			assertTrue(StreamPool.calls.containsAll(dropped));
			assertFalse(StreamPool.calls.contains("unload" + ok) || StreamPool.calls.contains("unload" + cancel));
			ah.PlaySound("Gear", 1f, -1);
			assertEquals(1, plays(GEAR).size());
		} finally {
			// Reloading the default table in finally leaves the shared helper as the setup found
			// it.
			effects("default");
		}
	}

	@Test
	public void music() throws Exception {
		// the game thread's frames run SndInnerUpdate too: paused, this thread alone seeks
		foxJniLib.SafePause();
		try {
			loopAndStates();
		} finally {
			foxJniLib.SafeResume();
		}
	}

	void loopAndStates() throws Exception {
		ah.MusicSetDataSource(0, "Title");
		MediaPlayer p = ah.m_ScbInfoArray[0].player;
		assertEquals(source("SOUND/MUSIC/S4EP2BGM_001_title.mp3"), shadowOf(p).getDataSource());
		// The state reads 1 after a source is set, 0 after MusicStart, and 99 after release.
		assertEquals(1, ah.GetMusicState(0));
		ah.MusicStart(0);
		ah.MusicVolume(0, 0.5f);
		assertEquals(0, ah.GetMusicState(0));
		assertEquals(0.5f, shadowOf(p).getLeftVolume(), 0);
		// past the loop end it goes back by the loop length (5000 - 1000) and 5 ms
		shadowOf(p).setCurrentPosition(5010);
		ah.SndInnerUpdate();
		FoxStart.idle();
		// 5010 - 4000 + 5 = 1015.
		assertEquals(1015, p.getCurrentPosition());
		ah.MusicPause(0);
		assertEquals(1, ah.GetMusicState(0));
		ah.MusicStart(0);
		ah.MusicStop(0);
		assertEquals(1, ah.GetMusicState(0));
		ah.MusicRelease(0);
		assertEquals(99, ah.GetMusicState(0));
		// a one-shot piece keeps its position past any loop end
		ah.MusicSetDataSource(0, "Clear");
		p = ah.m_ScbInfoArray[0].player;
		ah.MusicStart(0);
		shadowOf(p).setCurrentPosition(6000);
		ah.SndInnerUpdate();
		FoxStart.idle();
		assertEquals(6000, p.getCurrentPosition());
		// Clear's row has its loop flag off, so the player does not loop either.
		assertFalse(p.isLooping());
	}

	@Test
	public void systemPauseAndLoopFlag() throws Exception {
		ah.MusicSetDataSource(0, "Title");
		ah.MusicStart(0);
		ah.MusicSetDataSource(1, "Clear");
		ah.MusicStart(1);
		ah.MusicPause(1);
		MediaPlayer p0 = ah.m_ScbInfoArray[0].player, p1 = ah.m_ScbInfoArray[1].player;
		// SysLockPaused stops the playing slot but leaves its state at 0, so SysLockResumed
		// restarts it, while slot 1, paused by the game, stays paused.
		ah.SysLockPaused();
		assertFalse(p0.isPlaying());
		assertEquals(0, ah.GetMusicState(0));
		assertEquals(1, ah.GetMusicState(1));
		ah.SysLockResumed();
		assertTrue(p0.isPlaying());
		assertFalse(p1.isPlaying());
		ah.MusicSetLoopFlag(0, 1);
		assertEquals(0, ah.GetMusicState(0));
		ah.MusicStop(0);
		assertEquals(1, ah.GetMusicState(0));
	}
}
