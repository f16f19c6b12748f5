package com.google.android.vending.licensing;

// Stand-in for the licensing library's callback: how the checker answers a refusal.
public interface LicenseCheckerCallback {
	void dontAllow(int reason);
}
