package com.calvotor.sonic4ep2thd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
