package com.immersion.uhl;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

// Stand-in for the haptics SDK's effect launcher: each effect is a plain vibration of
// 50 + 10 * effect ms on the platform vibrator.
public class Launcher {
	private static final String TAG = "Launcher";

	private final Vibrator vibrator;

	public Launcher(Context context) {
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public void play(int effect) {
		Log.i(TAG, "play " + effect);
		vibrator.vibrate(50 + 10 * effect);
	}

	public void stop() {
		Log.i(TAG, "stop");
		vibrator.cancel();
	}
}
