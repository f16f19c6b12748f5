/*
 * Handles push broadcasts by action: a received push only logs its alert, an opened notification
 * launches FoxActivity_Core, and any other action is ignored.
 */
package com.fenrovio.fox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.urbanairship.push.PushManager;

public class IntentReceiver extends BroadcastReceiver
{
	private static final String TAG = "IntentReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if(PushManager.ACTION_PUSH_RECEIVED.equals(action))
		{
			// When the alert extra is absent, getStringExtra returns null and the log shows null.
			Log.i(TAG, "Received push: " + intent.getStringExtra(PushManager.EXTRA_ALERT));
		}
		else if(PushManager.ACTION_NOTIFICATION_OPENED.equals(action))
		{
			// A receiver has no task of its own, so the activity needs a new one.
			Intent launch = new Intent(context, FoxActivity_Core.class);
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		}
	}
}
