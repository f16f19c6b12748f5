/*
 * Feeds touch, key, game controller and accelerometer input to the running game and checks what
 * reaches the engine. It reads either the engine's trace lines or the static pad value, fetched by
 * reflection. touch builds events with several pointers. The display qualifier fixes the mapping
 * from display to draw coordinates described in the class comment.
 */
package com.fenrovio.fox;

import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.FrameLayout;

import com.bda.controller.ControllerListener;
import com.bda.controller.StateEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Display 1920x1200: game area 1920x1080 at y 60, drawn at 1280x720 (scale 2/3). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1200dp-land-mdpi", shadows = ShadowArchiveSoundPool.class)
public class InputTest {
	static int pad() {
		// The pad state is a static bitmask in the engine class, read by reflection after each
		// key.
		return ReflectionHelpers.getStaticField(foxJniLib.class, "gmPadValue");
	}

	/** Pointer i (id i) at xy[2i], xy[2i+1]. */
	static MotionEvent touch(int action, float... xy) {
		// Integer division drops an odd trailing coordinate.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		// One event carrying all n pointers at time 0, with pressure and size 1.
		return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchSlots() throws Exception {
		FoxActivity_Core act = FoxStart.startGame().get();
		// A slot packs bit 30, x shifted by 15 and y in the low bits. (960, 600) maps to x 960*2/3
		// = 640 and y (600-60)*2/3 = 360. The second finger, at (30, 1190), gives x 20, and its y
		// is clamped to the 1080 game height, so it becomes 720.
		int one = 1 << 30 | 640 << 15 | 360;
		// The engine has four slots, and each call logs all four; unused ones are 0.
		EngineTest.engine(() -> act.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 960, 600)), "SetTPData " + one + " 0 0 0");
		// the second finger lies below the game area: clamped to its bottom edge
		EngineTest.engine(() -> act.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 960, 600, 30, 1190)),
				"SetTPData " + one + " " + (1 << 30 | 20 << 15 | 720) + " 0 0");
		// last finger up, its pointer-up for the second finger missed
		EngineTest.engine(() -> act.onTouchEvent(touch(MotionEvent.ACTION_UP, 960, 600)), "SetTPData 0 0 0 0");
		// a gesture the system cancels frees the slots too
		EngineTest.engine(() -> act.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 960, 600)), "SetTPData " + one + " 0 0 0");
		// Cancel clears all four slots, just as the final up does.
		EngineTest.engine(() -> act.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 960, 600)), "SetTPData 0 0 0 0");
	}

	@Test
	public void keysAndPad() throws Exception {
		FoxActivity_Core act = FoxStart.startGame().get();
		// One key-down produces two pad updates, -2 and then 4, and both must reach the engine.
		EngineTest.engine(() -> assertTrue(act.onKeyDown(21, new KeyEvent(ACTION_DOWN, 21))), "SetPadData -2", "SetPadData 4");
		assertTrue(act.onKeyUp(21, new KeyEvent(ACTION_UP, 21)));
		assertEquals(0, pad());
		// A touch takes the game out of pad mode.
		act.onTouchEvent(touch(MotionEvent.ACTION_UP, 0, 0));
		assertFalse(foxJniLib.m_isPadMode);
		// back sets its bit but keeps touch mode
		assertTrue(act.onKeyDown(4, new KeyEvent(ACTION_DOWN, 4)));
		assertEquals(1 << 14, pad());
		assertFalse(foxJniLib.m_isPadMode);
		// The static key path is called directly: code 90 down is not consumed, 91 down is, and
		// neither leaves a pad bit set.
		foxJniLib.onKeyEvnet(4, ACTION_UP);
		assertFalse(foxJniLib.onKeyEvnet(90, ACTION_DOWN));
		assertTrue(foxJniLib.onKeyEvnet(91, ACTION_DOWN));
		assertEquals(0, pad());

		ControllerListener l = ReflectionHelpers.getField(act.mController, "listener");
		// Pairs of a controller key code and the pad bit it must set while held, so 98 sets bit 6.
		int[] remap = {98, 6, 99, 4, 109, 5};
		for (int i = 0; i < 6; i += 2) {
			l.onKeyEvent(new com.bda.controller.KeyEvent(remap[i], ACTION_DOWN));
			assertEquals(1 << remap[i + 1], pad());
			l.onKeyEvent(new com.bda.controller.KeyEvent(remap[i], ACTION_UP));
			assertEquals(0, pad());
		}
		assertTrue(act.GetRootFrameLayout().getKeepScreenOn());
		// This controller state event, once main-thread tasks run, clears keep-screen-on on the
		// root layout.
		l.onStateEvent(new StateEvent(1, 0));
		FoxStart.idle();
		assertFalse(act.GetRootFrameLayout().getKeepScreenOn());

		FrameLayout mg = new FrameLayout(act);
		// While an overlay view is set, 21 is not consumed, 66 and 97 are consumed without setting
		// pad bits, and 97 up closes the overlay and detaches it.
		act.GetRootFrameLayout().addView(act.m_mgView = mg);
		assertFalse(act.onKeyDown(21, new KeyEvent(ACTION_DOWN, 21)));
		assertTrue(act.onKeyDown(66, new KeyEvent(ACTION_DOWN, 66)));
		assertTrue(act.onKeyDown(97, new KeyEvent(ACTION_DOWN, 97)));
		assertEquals(0, pad());
		assertTrue(act.onKeyUp(97, new KeyEvent(ACTION_UP, 97)));
		assertNull(act.m_mgView);
		assertNull(mg.getParent());
	}

	@Test
	public void accelerometer() throws Exception {
		Sensor s = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		SensorManager sm = (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(s);
		FoxActivity_Core act = FoxStart.startGame().get();
		// Rotation is set after start; the engine still receives the raw values unchanged, with
		// two decimals.
		shadowOf(act.display).setRotation(Surface.ROTATION_90);
		EngineTest.engine(() -> shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(new float[] {1.5f, -2.25f, 9.75f}).build()),
				"SetSensorData 1 1.50 -2.25 9.75");
	}
}
