/*
 * Sends debug, error, warning and info messages to Android's Log only while one static flag is
 * set; the flag starts true.
 */
package com.calvotor.sdk.agent;

import android.util.Log;

public final class SGLog{
	
	static boolean isLogneeded=true;
	
	/**
	 * Switches all four log levels at once, since each checks the same flag.
	 */
	public static void setLogEnabled(boolean mLogEnabled){
		isLogneeded=mLogEnabled;
	}
	
	static void LogDebug(String TAG,String Message){
		
        if(isLogneeded) {
        	Log.d(TAG,  Message);
        }
	}
	
	static void LogError(String TAG,String Message){
		
        if(isLogneeded) {
        	Log.e(TAG,  Message);
        }
	}	
	
	static void LogWarn(String TAG,String Message){
		
        if(isLogneeded) {
        	Log.w(TAG,  Message);
        }
	}	
	
	static void LogInfo(String TAG,String Message){
		
        if(isLogneeded) {
        	Log.i(TAG,  Message);
        }
	}	
	
}
