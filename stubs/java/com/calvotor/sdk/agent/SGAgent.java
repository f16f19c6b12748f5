/*
 * All state is static, so call order matters: getFacebookInstance builds the shared Facebook
 * object once, and if init has not run yet it builds it with a null app ID and keeps that one.
 */
package com.calvotor.sdk.agent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.facebook.android.Facebook;

// Stand-in for the maker's agent SDK (analytics sessions and ID sign-in): keeps its settings and
// session state and logs through SGLog; nothing is sent and sign-in is not rebuilt.
public final class SGAgent {
	private static final String TAG = "SGAgent";

	private static String appKey = null;
	private static String appId = null;
	private static int marketPlace = 0;
	private static boolean sessionActive = false;
	private static Facebook facebook = null;

	public static void init(Context ctx, String key, String id) throws PackageManager.NameNotFoundException {
		ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		appKey = key;
		appId = id;
		SGLog.LogInfo(TAG, "init appKey=" + key + " appId=" + id);
	}

	public static void setUnCaughtneeded(boolean needed) {
		SGLog.LogDebug(TAG, "setUnCaughtneeded " + needed);
	}

	public static void setmSessionContinueTime(long time) {
		SGLog.LogDebug(TAG, "setmSessionContinueTime " + time);
	}

	public static void setMarketPlace(int market) {
		marketPlace = market;
		SGLog.LogDebug(TAG, "setMarketPlace " + market);
	}

	public static void startSession(Context ctx) {
		sessionActive = true;
		SGLog.LogInfo(TAG, "startSession");
	}

	public static void endSession(Context ctx) {
		sessionActive = false;
		SGLog.LogInfo(TAG, "endSession");
	}

	public static void checkAndShowSegaIdScreen(Context ctx, boolean force) {
		SGLog.LogInfo(TAG, "checkAndShowSegaIdScreen force=" + force);
		new AlertDialog.Builder(ctx)
			.setMessage("ID sign-in is not available in this build.")
			.setPositiveButton("OK", null)
			.show();
	}

	public static Facebook getFacebookInstance() {
		if (facebook == null)
			facebook = new Facebook(appId);
		return facebook;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static int getMarketPlace() {
		return marketPlace;
	}

	public static boolean isSessionActive() {
		return sessionActive;
	}
}
