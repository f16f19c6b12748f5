package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

// Stand-in for the ads SDK's banner view: shows a plain "Ad" placeholder of the banner size and
// logs load requests; nothing is fetched.
public class AdView extends FrameLayout {
	private static final String TAG = "AdView";

	public AdView(Activity activity, AdSize adSize, String pubId) {
		super(activity);
		Log.i(TAG, "AdView " + adSize.getWidth() + "x" + adSize.getHeight() + " pubId=" + pubId);
		TextView placeholder = new TextView(activity);
		placeholder.setText("Ad");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setBackgroundColor(Color.DKGRAY);
		placeholder.setTextColor(Color.WHITE);
		addView(placeholder, new FrameLayout.LayoutParams(adSize.getWidth(), adSize.getHeight(), Gravity.CENTER_HORIZONTAL));
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "loadAd");
	}
}
