package com.flurry.android;

import android.content.Context;
import android.util.Log;

// Stand-in for the analytics SDK's agent: sessions are counted and logged, nothing is sent.
// Starting runs the agent's own Runnable SessionStarter, which calls init and openSession below.
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static final FlurryAgent agent = new FlurryAgent();
	private static String apiKey = null;

	boolean initialized = false;
	private int openSessions = 0;

	public static void onStartSession(Context context, String key) {
		apiKey = key;
		new SessionStarter(agent, context, false).run();
	}

	public static void onEndSession(Context context) {
		if (agent.openSessions > 0)
			agent.openSessions--;
		Log.i(TAG, "onEndSession open=" + agent.openSessions);
	}

	/** One-time set-up. */
	static void init(FlurryAgent a, Context context) {
		Log.i(TAG, "init apiKey=" + apiKey);
		a.initialized = true;
	}

	/** Opens a session. */
	static void openSession(FlurryAgent a, Context context, boolean forced) {
		a.openSessions++;
		Log.i(TAG, "onStartSession open=" + a.openSessions + " forced=" + forced);
	}

	public static String getApiKey() {
		return apiKey;
	}

	public static boolean isSessionActive() {
		return agent.openSessions > 0;
	}
}
