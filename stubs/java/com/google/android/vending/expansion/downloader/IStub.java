package com.google.android.vending.expansion.downloader;

import android.content.Context;

// Stand-in for the expansion-file downloader library's client stub: the app's connection to the
// downloader service.
public interface IStub {
	void connect(Context c);

	void disconnect(Context c);
}
