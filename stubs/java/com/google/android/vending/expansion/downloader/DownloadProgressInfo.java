package com.google.android.vending.expansion.downloader;

// Stand-in for the expansion-file downloader library's progress report: bytes done of the total.
public class DownloadProgressInfo {
	public long mOverallTotal;
	public long mOverallProgress;
}
