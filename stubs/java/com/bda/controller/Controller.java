package com.bda.controller;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

// Stand-in for the game-pad SDK's controller: no pad is connected, so it never calls its
// listener by itself; it keeps the listener and logs the lifecycle calls.
public final class Controller {
	private static final String TAG = "Controller";

	private ControllerListener listener = null;

	private Controller() {
	}

	public static Controller getInstance(Context context) {
		Log.i(TAG, "getInstance");
		return new Controller();
	}

	public void init() {
		Log.i(TAG, "init");
	}

	public void setListener(ControllerListener listener, Handler handler) {
		Log.i(TAG, "setListener");
		this.listener = listener;
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}

	public void exit() {
		Log.i(TAG, "exit");
		listener = null;
	}
}
