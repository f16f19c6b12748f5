package com.applifier.android.discovery;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

// Stand-in for the cross-promotion SDK's view: "featured games" become ready on the next main
// looper turn (nothing is fetched) and show as a plain placeholder over the activity.
public class ApplifierView extends FrameLayout {
	private static final String TAG = "Applifier";

	private final Activity activity;
	private IApplifierViewListener listener = null;
	private boolean featuredGamesReady = false;

	public ApplifierView(Activity activity, String appId) {
		super(activity);
		this.activity = activity;
		Log.i(TAG, "ApplifierView appId=" + appId);
		setBackgroundColor(Color.DKGRAY);
		TextView text = new TextView(activity);
		text.setText("Featured games");
		text.setTextColor(Color.WHITE);
		addView(text, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * The ready step is posted, so a listener set right after this call still gets the callback.
	 */
	public void prepareFeaturedGames() {
		Log.i(TAG, "prepareFeaturedGames");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				featuredGamesReady = true;
				Log.i(TAG, "featured games ready");
				if (listener != null)
					listener.onFeaturedGamesReady();
			}
		});
	}

	public void setApplifierListener(IApplifierViewListener listener) {
		this.listener = listener;
	}

	public boolean isViewReady(ApplifierViewMode.ApplifierViewType type) {
		return type == ApplifierViewMode.ApplifierViewType.FeaturedGames && featuredGamesReady;
	}

	public void showFeaturedGames() {
		Log.i(TAG, "showFeaturedGames");
		if (getParent() == null)
			activity.addContentView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void freeMemory() {
		Log.i(TAG, "freeMemory");
		if (getParent() != null)
			((ViewGroup)getParent()).removeView(this);
		featuredGamesReady = false;
	}
}
