package com.applifier.android.discovery;

// Stand-in for the cross-promotion SDK's listener: the ready callbacks of ApplifierView.
public interface IApplifierViewListener {
	void onAnimatedReady();

	void onBannerReady();

	void onCustomInterstitialReady();

	void onInterstitialReady();

	void onFeaturedGamesReady();
}
