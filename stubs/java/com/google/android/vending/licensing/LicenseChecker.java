package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

// Stand-in for the licensing library's checker: there is no licence server to ask, so every
// check is answered "not licensed". It takes no key and nothing lets a check pass.
public class LicenseChecker {
	private static final String TAG = "Licensing";
	private final Context mContext;

	public LicenseChecker(Context context) {
		mContext = context;
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		Log.i(TAG, "checkAccess " + mContext.getPackageName() + ": not licensed");
		callback.dontAllow(Policy.NOT_LICENSED);
	}
}
