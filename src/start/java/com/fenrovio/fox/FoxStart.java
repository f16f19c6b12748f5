package com.fenrovio.fox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: Robolectric is the Android host. It creates FoxApplication and FoxActivity_Core from
 * the manifest; this run plays the GL host's part (surface created, then frames) and prints the
 * screen, the state and the log. With -Dfox.data=none no game data is placed and the download
 * screen shows. A run, not a test: it asserts nothing. The tests reuse its steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowArchiveSoundPool.class)
public class FoxStart {
	public static final String SAMPLE_DATA = "stubs/data/main.obb";

	/** The host: shared storage, where the OBB folder lives, and media that plays for a second. */
	public static void host() {
		ShadowEnvironment.addExternalDir("sdcard");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Game mode as a run reaches it: data placed, activity launched, surface created. The game
	 * thread starts once per process; a later launch finds the game running, as a recreated
	 * surface does.
	 */
	public static ActivityController<FoxActivity_Core> startGame() throws Exception {
		host();
		placeData();
		ActivityController<FoxActivity_Core> c = Robolectric.buildActivity(FoxActivity_Core.class).setup();
		surfaceCreated(c.get());
		return c;
	}

	/** Places the sample expansion file in the app's OBB folder, as the store would. */
	public static File placeData() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int vercode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		File obb = new File(app.getObbDir(), "main." + vercode + "." + app.getPackageName() + ".obb");
		obb.getParentFile().mkdirs();
		Files.copy(new File(SAMPLE_DATA).toPath(), obb.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return obb;
	}

	/** The GL host's part: the surface is created, which starts the engine. */
	public static GLSurfaceView.Renderer surfaceCreated(FoxActivity_Core act) {
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(act.glSurfaceView, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		idle();
		return renderer;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done holds, while other threads work; fails after 5 s. */
	public static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	public static void dump(View v, String indent, StringBuilder out) {
		out.append(indent).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			try {
				out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (Resources.NotFoundException e) {
				out.append(" #").append(v.getId());
			}
		}
		if (v instanceof TextView)
			out.append(" \"").append(((TextView)v).getText()).append('"');
		out.append(v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " (gone)" : " (invisible)").append('\n');
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup)v;
			for (int i = 0; i < g.getChildCount(); i++)
				dump(g.getChildAt(i), indent + "  ", out);
		}
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		host();
		if (!"none".equals(System.getProperty("fox.data")))
			System.out.println("game data placed at " + placeData());
		FoxActivity_Core act = Robolectric.buildActivity(FoxActivity_Core.class).setup().get();
		int frames = 0;
		if (act.glSurfaceView != null) {
			GLSurfaceView.Renderer renderer = surfaceCreated(act);
			for (; frames < 60; frames++) {
				renderer.onDrawFrame(null);
				Thread.sleep(16);
				idle();
			}
		}
		idle();
		StringBuilder screen = new StringBuilder();
		dump(act.getWindow().getDecorView(), "", screen);
		System.out.println("---- screen\n" + screen + "---- state " + FoxActivity_Core.m_foxState + ", frames " + frames);
	}
}
