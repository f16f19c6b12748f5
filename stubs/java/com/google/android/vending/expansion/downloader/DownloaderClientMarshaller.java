package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

// Stand-in for the expansion-file downloader library's client marshaller and the downloader
// service it connects to; there is no store to download from. Once the client connects, the
// service reports that it is connecting, checks the licence with the licensing stand-in (which
// always refuses) and reports the unlicensed failure. Disconnecting drops the pending reports.
public class DownloaderClientMarshaller {
	private static final String TAG = "Downloader";

	public static IStub CreateStub(final IDownloaderClient itf) {
		return new IStub() {
			private final Handler mHandler = new Handler(Looper.getMainLooper());

			@Override
			public void connect(final Context c) {
				Log.i(TAG, "client connected");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, "state " + IDownloaderClient.STATE_CONNECTING);
						itf.onDownloadStateChanged(IDownloaderClient.STATE_CONNECTING);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								new LicenseChecker(c).checkAccess(new LicenseCheckerCallback() {
									@Override
									public void dontAllow(int reason) {
										Log.i(TAG, "licence refused (" + reason + "), state " + IDownloaderClient.STATE_FAILED_UNLICENSED);
										itf.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED);
									}
								});
							}
						});
					}
				});
			}

			@Override
			public void disconnect(Context c) {
				Log.i(TAG, "client disconnected");
				mHandler.removeCallbacksAndMessages(null);
			}
		};
	}
}
