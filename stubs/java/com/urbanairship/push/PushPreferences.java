package com.urbanairship.push;

import android.util.Log;

// Stand-in for the push SDK's notification preferences.
public class PushPreferences {
	/**
	 * Kept only in memory, unlike the SDK, which persists them.
	 */
	private boolean soundEnabled = false;
	private boolean vibrateEnabled = false;

	public void setSoundEnabled(boolean enabled) {
		Log.i("UrbanAirship", "setSoundEnabled " + enabled);
		soundEnabled = enabled;
	}

	public void setVibrateEnabled(boolean enabled) {
		Log.i("UrbanAirship", "setVibrateEnabled " + enabled);
		vibrateEnabled = enabled;
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public boolean isVibrateEnabled() {
		return vibrateEnabled;
	}
}
