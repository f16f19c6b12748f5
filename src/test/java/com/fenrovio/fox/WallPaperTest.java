/*
 * Robolectric tests of the wallpaper browser, with every download served by WallpaperServer from a
 * local folder. init routes the app's HTTP traffic through a JVM proxy on the server's port, calls
 * Init and waits for the list thread to finish. release calls Release from a thread of its own and
 * waits for it to end. item builds a grid cell through the adapter, and find looks in a view tree
 * for an image built from a given resource. The tests cover the list, the item view, saving and
 * seen flags; a second item opened while the first still downloads; and the period rule and a
 * failed list download.
 */
package com.fenrovio.fox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import wallpaper.WallpaperServer;

// the list first: the seen flags and their save file carry over to the next method
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(shadows = ShadowArchiveSoundPool.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class WallPaperTest {
	static final String PORTAL = "stubs/data/portal";
	WallPaper wp;

	@Before
	public void game() throws Exception {
		FoxStart.startGame();
		wp = WallPaper.Inst();
	}

	/**
	 * The proxy settings are JVM-wide, so they are cleared after each test; otherwise later HTTP
	 * traffic would go to the port of a server that has been stopped.
	 */
	@After
	public void noProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	<T> T field(String name) {
		// The unchecked generic return means a wrong expected type only fails, with a
		// ClassCastException, where the caller assigns the result.
		return ReflectionHelpers.getField(wp, name);
	}

	/** Init as the engine calls it, against a server on port; waits for the list thread. */
	void init(int port) throws Exception {
		// The app builds its own server URL, so every request goes through this proxy to
		// WallpaperServer, which answers by request path alone.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		wp.Init();
		// The non-null check comes first because Init can return before the thread is stored. The
		// state must be LIST even when the download fails.
		FoxStart.await(() -> field("m_listDLThread") != null && !((Thread)field("m_listDLThread")).isAlive());
		assertEquals(WallPaper.WPSTATE_LIST, wp.GetState());
	}

	/** Release as the engine calls it: from its own thread, waiting for the UI thread. */
	void release() throws Exception {
		// Release waits for the UI thread. In Robolectric the test runs on that thread, so Release
		// is called from a thread of its own.
		Thread t = new Thread(wp::Release);
		t.start();
		// Gives the thread up to 500 × 10 ms = 5 s to reach WAITING or end, before the wait for it
		// to finish.
		for (int i = 0; i < 500 && t.isAlive() && t.getState() != Thread.State.WAITING; i++)
			Thread.sleep(10);
		FoxStart.await(() -> !t.isAlive());
	}

	ViewGroup item(int i) {
		GridView g = field("mGrid");
		// Builds a fresh cell from the adapter rather than reading an attached child, so it shows
		// the adapter's state at the time of the call.
		return (ViewGroup)g.getAdapter().getView(i, null, g);
	}

	static ImageView find(View v, int drawable) {
		// Robolectric's shadow records the resource a drawable was created from. The search is
		// depth-first and returns the first match, or null.
		if (v instanceof ImageView && ((ImageView)v).getDrawable() != null && shadowOf(((ImageView)v).getDrawable()).getCreatedFromResId() == drawable)
			return (ImageView)v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) {
			ImageView f = find(((ViewGroup)v).getChildAt(i), drawable);
			if (f != null)
				return f;
		}
		return null;
	}

	static Path sav() {
		// SAVE_FOLDER is joined to the name as it stands, so it must end with a separator.
		return new File(ReflectionHelpers.getStaticField(WallPaper.class, "SAVE_FOLDER") + "WallPaper.sav").toPath();
	}

	@Test
	public void listItemSaveBackAndSeenFlags() throws Exception {
		// Port 0 picks a free port, which is read back with getAddress().getPort().
		HttpServer server = WallpaperServer.start(new File(PORTAL), 0);
		try {
			init(server.getAddress().getPort());
			String[] comments = { "Blue sky", "Green hill", "Red sunset" };
			assertEquals(3, ((GridView)field("mGrid")).getAdapter().getCount());
			for (int i = 0; i < 3; i++) {
				ViewGroup v = item(i);
				// Child 0 has a drawable and no error icon, the cell still has the new badge, and
				// child 2 holds the comment.
				assertNotNull(((ImageView)v.getChildAt(0)).getDrawable());
				assertNull(find(v.getChildAt(0), android.R.drawable.stat_notify_error));
				assertNotNull(find(v, R.drawable.d_mult_new));
				assertEquals(comments[i], ((TextView)v.getChildAt(2)).getText().toString());
			}
			item(0).performClick();
			ViewGroup itemView = field("m_itemView");
			FoxStart.await(() -> find(itemView, R.drawable.d_menu_tab_save) != null);
			assertEquals(WallPaper.WPSTATE_IMG, wp.GetState());
			// Opening item 0 is enough to drop its new badge.
			assertNull(find(item(0), R.drawable.d_mult_new));
			wp.ClickBack();
			FoxStart.idle();
			assertEquals(WallPaper.WPSTATE_LIST, wp.GetState());
			item(0).performClick();
			FoxStart.idle();
			find(itemView, R.drawable.d_menu_tab_save).performClick();
			FoxStart.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wall_complete_capture), shadowOf(d).getMessage().toString());
			// By the time the completion dialog shows, saving has finished and the saved bytes
			// equal the served file.
			assertFalse(wp.IsSaving());
			File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/wp_blue.png");
			assertArrayEquals(Files.readAllBytes(new File(PORTAL, "management/wallpaper/game/android_hd/eng.lproj/wp_blue.png").toPath()), Files.readAllBytes(saved.toPath()));
			release();
			// Release writes the save file, and byte 3 is 1 once item 0 has been opened.
			assertEquals(1, Files.readAllBytes(sav())[3]);
			init(server.getAddress().getPort());
			for (int i = 0; i < 3; i++)
				assertEquals(i > 0, find(item(i), R.drawable.d_mult_new) != null);
			release();
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void secondWallpaperWhileFirstLoadsAndReleaseWait() throws Exception {
		String dir = "/management/wallpaper/game/android_hd/eng.lproj/";
		byte[] blue = Files.readAllBytes(new File(PORTAL + dir + "wp_blue.png").toPath());
		byte[] green = Files.readAllBytes(new File(PORTAL + dir + "wp_green.png").toPath());
		CountDownLatch sent = new CountDownLatch(1), rest = new CountDownLatch(1);
		HttpServer server = WallpaperServer.start(new File(PORTAL), 0);
		// the first image stalls half way, on a thread of its own, so the server goes on serving
		server.createContext(dir + "wp_blue.png", exchange -> new Thread(() -> {
			try (OutputStream out = exchange.getResponseBody()) {
				// The full length is declared, so the client waits for the held-back bytes instead
				// of seeing the stream end.
				exchange.sendResponseHeaders(200, blue.length);
				out.write(blue, 0, 200);
				out.flush();
				sent.countDown();
				rest.await();
				out.write(blue, 200, blue.length - 200);
			} catch (Exception e) {
			}
		}).start());
		try {
			init(server.getAddress().getPort());
			item(0).performClick();
			FoxStart.await(() -> sent.getCount() == 0);
			// Taken once 200 bytes are sent, so this thread is mid-download.
			Thread first = field("m_itemDLThread");
			wp.ClickBack();
			item(1).performClick();
			ViewGroup itemView = field("m_itemView");
			// Idles for up to 100 × 10 ms = 1 s while the first image is still stalled.
			for (int i = 0; i < 100 && find(itemView, R.drawable.d_menu_tab_save) == null; i++) {
				Thread.sleep(10);
				FoxStart.idle();
			}
			rest.countDown();
			FoxStart.await(() -> !first.isAlive() && find(itemView, R.drawable.d_menu_tab_save) != null);
			find(itemView, R.drawable.d_menu_tab_save).performClick();
			FoxStart.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			// The saved file is the green image, so finishing the stalled blue download did not
			// replace the item on show.
			assertArrayEquals(green, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/wp_green.png").toPath()));

			// Release waits for the UI thread's teardown even once that has taken the message:
			// the UI thread lets Release run while it removes the first view
			Thread release = new Thread(wp::Release);
			Thread.State[] seen = new Thread.State[1];
			((ViewGroup)field("m_rootFrame")).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
				public void onChildViewAdded(View parent, View child) {
				}

				public void onChildViewRemoved(View parent, View child) {
					if (seen[0] == null) {
						try {
							// wp.wait needs wp's monitor, which the test thread holds in the
							// synchronized block below. Waiting lets go of it for up to 500 ms so
							// Release can take it. The null check limits this to the first
							// removal.
							wp.wait(500);
						} catch (InterruptedException e) {
						}
						seen[0] = release.getState();
					}
				}
			});
			synchronized (wp) {
				release.start();
				FoxStart.await(() -> seen[0] != null);
			}
			FoxStart.await(() -> !release.isAlive());
			// WAITING shows that Release was parked waiting for the teardown, neither finished nor
			// blocked on the monitor.
			assertEquals(Thread.State.WAITING, seen[0]);
		} finally {
			rest.countDown();
			server.stop(0);
		}
	}

	@Test
	public void periodRuleAndFailedDownload() throws Exception {
		// An empty string counts as in period. A start,end range that holds the current date
		// passes and a past one fails. Text that cannot be parsed throws ParseException.
		assertTrue(wp.CheakPeriod(""));
		assertTrue(wp.CheakPeriod("2000/01/01,2999/12/31"));
		assertFalse(wp.CheakPeriod("2001/01/01,2001/12/31"));
		try {
			wp.CheakPeriod("soon,later");
			fail();
		} catch (ParseException e) {
		}
		// the server has none of the files
		HttpServer server = WallpaperServer.start(new File("stubs/data/none"), 0);
		try {
			init(server.getAddress().getPort());
		} finally {
			server.stop(0);
		}
		// After the failed list download, no grid exists and the list view has no children.
		assertNull(field("mGrid"));
		assertEquals(0, ((ViewGroup)field("m_listView")).getChildCount());
	}
}
