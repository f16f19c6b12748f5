package com.google.android.vending.licensing;

// Stand-in for the licensing library's policy: the licence server's "not licensed" answer code.
public interface Policy {
	int NOT_LICENSED = 0x0231;
}
