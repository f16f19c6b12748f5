package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.util.Log;

// Stand-in for the push SDK's push manager: keeps the app's receiver class and preferences;
// no push arrives by itself.
public class PushManager {
	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

	private static final String TAG = "UrbanAirship";
	private static final PushManager instance = new PushManager();

	private Class<? extends BroadcastReceiver> intentReceiver = null;
	private final PushPreferences preferences = new PushPreferences();

	/**
	 * Only logs in this stub, whereas the push SDK's enablePush turns push on.
	 */
	public static void enablePush() {
		Log.i(TAG, "enablePush");
	}

	public static PushManager shared() {
		return instance;
	}

	public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
		Log.i(TAG, "setIntentReceiver " + receiver.getName());
		intentReceiver = receiver;
	}

	public Class<? extends BroadcastReceiver> getIntentReceiver() {
		return intentReceiver;
	}

	public PushPreferences getPreferences() {
		return preferences;
	}
}
