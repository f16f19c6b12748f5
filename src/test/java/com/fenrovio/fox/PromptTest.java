/*
 * Checks the quit and continue dialogs, answered by button click or by the pad confirm key on a
 * focused button. quitPrompt opens the quit dialog with the back key and verifies its message.
 * answer presses one choice and reports whether the dialog is still open after main-thread tasks
 * run. The continue dialog is opened from a separate thread as the engine does, and each answer
 * must send the matching continue flag to the engine.
 */
package com.fenrovio.fox;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PromptTest {
	static FoxActivity_Core act() throws Exception {
		return FoxStart.startGame().get();
	}

	static KeyEvent up(int code) {
		return new KeyEvent(KeyEvent.ACTION_UP, code);
	}

	/** Presses a button, or with its focus set sends the pad confirm key up to the dialog. */
	static boolean answer(AlertDialog d, int button, boolean pad) {
		if (pad) {
			// The dialog must consume the A key up on the focused button, or the pad path fails
			// here.
			d.getButton(button).requestFocus();
			assertTrue(d.dispatchKeyEvent(up(KeyEvent.KEYCODE_BUTTON_A)));
		} else
			d.getButton(button).performClick();
		FoxStart.idle();
		// Main-thread tasks run first, so a dismissal posted by the click has taken effect.
		return d.isShowing();
	}

	static AlertDialog quitPrompt(FoxActivity_Core act) {
		assertTrue(act.onKeyUp(KeyEvent.KEYCODE_BACK, up(KeyEvent.KEYCODE_BACK)));
		FoxStart.idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.text_quit_game), shadowOf(d).getMessage().toString());
		return d;
	}

	@Test
	public void quitPrompt() throws Exception {
		FoxActivity_Core act = act();
		assertFalse(answer(quitPrompt(act), BUTTON_NEGATIVE, false));
		assertFalse(answer(quitPrompt(act), BUTTON_NEGATIVE, true));
		assertFalse(act.isFinishing());
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		// With fox.exitBlock set, back is still consumed but no new dialog opens; the latest
		// dialog stays the same object.
		System.setProperty("fox.exitBlock", "1");
		try {
			assertTrue(act.onKeyUp(KeyEvent.KEYCODE_BACK, up(KeyEvent.KEYCODE_BACK)));
		} finally {
			System.clearProperty("fox.exitBlock");
		}
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
		answer(quitPrompt(act), BUTTON_POSITIVE, false);
		assertTrue(act.isFinishing());
		// A positive answer finishes the activity, so a fresh game is started for the pad case.
		act = act();
		answer(quitPrompt(act), BUTTON_POSITIVE, true);
		assertTrue(act.isFinishing());
	}

	@Test
	public void continuePrompt() throws Exception {
		FoxActivity_Core act = act();
		// Yes, No, pad confirm on Yes, pad confirm on No, cancel key
		for (int i = 0; i < 5; i++) {
			// Opened from a thread other than the main one, the way the engine asks for it.
			Thread engine = new Thread(() -> AudioHelper.getInstance().OpenContinueMsg());
			engine.start();
			engine.join();
			FoxStart.idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(d.isShowing());
			assertEquals(act.getString(R.string.text_load_saved_game), shadowOf(d).getMessage().toString());
			final int n = i;
			// Yes, whether clicked or chosen by pad (i 0 and 2), must send flag 1; No and the back
			// key (i 1, 3 and 4) must send flag 2.
			EngineTest.engine(() -> {
				if (n == 4)
					assertTrue(d.dispatchKeyEvent(up(KeyEvent.KEYCODE_BACK)));
				else
					answer(d, n % 2 == 0 ? BUTTON_POSITIVE : BUTTON_NEGATIVE, n > 1);
			}, "SetContinueFlag " + (n % 2 == 0 && n < 4 ? 1 : 2));
			assertFalse(d.isShowing());
		}
	}
}
