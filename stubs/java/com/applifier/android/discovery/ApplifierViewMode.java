package com.applifier.android.discovery;

// Stand-in for the cross-promotion SDK's view modes: only the featured-games type is used.
public class ApplifierViewMode {
	public enum ApplifierViewType {
		FeaturedGames
	}
}
