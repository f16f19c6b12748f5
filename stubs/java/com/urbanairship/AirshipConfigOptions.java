package com.urbanairship;

import android.content.Context;
import android.util.Log;

// Stand-in for the push SDK's configuration: the fields the app fills before take-off.
public class AirshipConfigOptions {
	public boolean inProduction;
	public String transport;
	public String developmentAppKey;
	public String developmentAppSecret;
	public String productionAppKey;
	public String productionAppSecret;

	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		Log.i("UrbanAirship", "loadDefaultOptions");
		return new AirshipConfigOptions();
	}
}
