package com.facebook.android;

import android.content.Intent;
import android.util.Log;

// Stand-in for the social SDK's Facebook object: logs the activity results handed to it.
public class Facebook {
	private static final String TAG = "Facebook";

	public Facebook(String appId) {
		Log.i(TAG, "Facebook appId=" + appId);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "authorizeCallback request=" + requestCode + " result=" + resultCode);
	}
}
