package com.urbanairship;

import android.app.Application;
import android.util.Log;

// Stand-in for the push SDK's entry point: take-off keeps the options, nothing connects.
public class UAirship {
	private static UAirship instance = null;

	private final AirshipConfigOptions options;

	private UAirship(AirshipConfigOptions options) {
		this.options = options;
	}

	public static void takeOff(Application application, AirshipConfigOptions options) {
		Log.i("UrbanAirship", "takeOff inProduction=" + options.inProduction + " transport=" + options.transport
				+ " appKey=" + (options.inProduction ? options.productionAppKey : options.developmentAppKey));
		// Each call replaces the instance here; the push SDK ignores repeated take-offs.
		instance = new UAirship(options);
	}

	public static UAirship shared() {
		return instance;
	}

	public AirshipConfigOptions getAirshipConfigOptions() {
		return options;
	}
}
