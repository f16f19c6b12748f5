/*
 * Drives the Bluetooth connect prompt from start to finish. A shadowed server socket accepts a
 * fake device, and the game activity then starts questconnactivity for a result. The test answers
 * by button click or pad key and hands that result back to the game activity. Every test shares
 * the bluetoothservice singleton, so each one must leave it stopped or listening again. Setup
 * grants the connect permission, enables the adapter and starts the game, then checks that the
 * service is in state 1 before any peer connects.
 */
package com.fenrovio.fox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowArchiveSoundPool.class)
public class BluetoothTest {
	bluetoothservice bt = bluetoothservice.getInstance();
	ActivityController<FoxActivity_Core> ctl;
	/**
	 * Set by ask and read by answer, which needs the original request intent to send the result
	 * back to the activity that asked.
	 */
	IntentForResult started;
	/**
	 * The device end of the accepted connection; its isConnected shows whether the service kept or
	 * closed the link.
	 */
	BluetoothSocket peer;

	@Before
	public void game() throws Exception {
		// Both the permission and the enabled adapter are set before startGame, because the
		// state-1 check below expects the service to be listening as soon as the game is up.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ctl = FoxStart.startGame();
		assertEquals(1, bt.getState());
	}

	/** A peer named name connects: the player is asked with questconnactivity. */
	questconnactivity ask(String name) throws Exception {
		BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(dev).setName(name);
		// The listening socket is a private field, so it is read by reflection, and its shadow
		// injects an incoming connection from dev.
		ShadowBluetoothServerSocket server = Shadow.extract(ReflectionHelpers.getField(bt, "mServerSocket"));
		peer = server.deviceConnected(dev);
		// The prompt is started asynchronously after the connection arrives, so this polls until
		// the game activity has queued a start-for-result.
		FoxStart.await(() -> shadowOf(ctl.get()).peekNextStartedActivityForResult() != null);
		started = shadowOf(ctl.get()).getNextStartedActivityForResult();
		assertEquals(questconnactivity.class.getName(), started.intent.getComponent().getClassName());
		// The service stays in state 2 while the prompt waits for an answer.
		assertEquals(2, bt.getState());
		questconnactivity q = Robolectric.buildActivity(questconnactivity.class, started.intent).setup().get();
		// The title is the device name, then a space, then the query text, so "Pad One" gives "Pad
		// One " followed by the query string.
		assertEquals(name + " " + q.getString(R.string.query_connect), q.getTitle().toString());
		return q;
	}

	/** The prompt's answer goes back to the activity that asked. */
	void answer(questconnactivity q) {
		// A button click or the A key must have finished the prompt; receiveResult then passes its
		// result code and data to the game activity as though the system returned them.
		assertTrue(q.isFinishing());
		shadowOf(ctl.get()).receiveResult(started.intent, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
	}

	@Test
	public void askYesThenPauseStops() throws Exception {
		questconnactivity q = ask("Pad One");
		q.findViewById(R.id.button_yes).performClick();
		answer(q);
		// A yes leaves the service in state 4 with the peer connected; pausing the game drops it
		// to 0 and closes the peer's socket.
		assertEquals(4, bt.getState());
		assertTrue(peer.isConnected());
		ctl.pause();
		assertEquals(0, bt.getState());
		assertFalse(peer.isConnected());
	}

	@Test
	public void noListensAgainPadKeyAndOtherResults() throws Exception {
		questconnactivity q = ask("Pad One");
		q.findViewById(R.id.button_no).performClick();
		answer(q);
		assertFalse(peer.isConnected());
		assertEquals(1, bt.getState());
		// a result that is not its own changes nothing
		assertFalse(bt.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra(questconnactivity.QUESTION_RESULT, "yes")));
		assertEquals(1, bt.getState());
		// the pad's A key answers by the focused button
		q = ask("Pad Two");
		shadowOf(q).setCurrentFocus(q.findViewById(R.id.button_yes));
		assertTrue(q.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A)));
		answer(q);
		assertEquals(4, bt.getState());
		// Stops the shared singleton so the next test does not inherit a live connection.
		bt.stop();
	}
}
