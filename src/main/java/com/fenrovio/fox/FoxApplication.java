/*
 * Sets up two services once per process from native build flags. It first initializes the SGAgent
 * with a key chosen by the lite or full build, then sets its options and market place code. Only
 * for package names starting with "com." does it also start Urban Airship push, using one of four
 * key sets picked by the Tegra 3 and lite flags.
 */
package com.fenrovio.fox;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import com.calvotor.sdk.agent.SGAgent;
import com.calvotor.sdk.agent.SGLog;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

public class FoxApplication extends Application{
	
	
	@Override
	public void onCreate() {
		/*
		 * initialize segaId agent
		 */
		try {
			if(foxJniLib.IsLiteVersion())
				SGAgent.init(this,"YOUR_SEGA_APP_KEY_LITE","22");
			else 
				SGAgent.init(FoxApplication.this, "YOUR_SEGA_APP_KEY_FULL", "23");
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package only logs a warning, and the agent setters below still run.
			e.printStackTrace();
			Log.w("SegaId","Fail to init SegaId: " + e.getMessage());
		}
		SGAgent.setUnCaughtneeded(true);
		SGAgent.setmSessionContinueTime(10000L);
		SGLog.setLogEnabled(false);
        // The checks run in order, so the first match wins. A Tegra 3 build that targets the
        // Samsung store gets place 5, not 6. Only builds matching neither store reach the Tegra 3
        // test.
        if(foxJniLib.GetMarketTarget() == foxJniLib.MarketTarget_SamsungApp) {
        	SGAgent.setMarketPlace(5);
        }
        else if(foxJniLib.GetMarketTarget() == foxJniLib.MarketTarget_AmazonApp){
            SGAgent.setMarketPlace(2);
        }
        else if(foxJniLib.IsTegra3Version())
        	SGAgent.setMarketPlace(6);
        else
        	SGAgent.setMarketPlace(1);
		
		if(getPackageName().startsWith("com."))
		{
			/*
			 * Set up and take-off Urban Airship.
			 */
	        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
	        options.inProduction = true;
	        options.transport = "helium";
	        // Tegra 3 builds choose between their own lite and full keys, while other builds
	        // choose by the lite flag alone.
	        if(foxJniLib.IsTegra3Version()) {
	        	if(foxJniLib.IsLiteVersion()) {
	        		options.developmentAppKey = "YOUR_DEV_APP_KEY_TEGRA_LITE";
	        		options.developmentAppSecret = "YOUR_DEV_APP_SECRET_TEGRA_LITE";
	        		options.productionAppKey = "YOUR_PROD_APP_KEY_TEGRA_LITE";
	        		options.productionAppSecret = "YOUR_PROD_APP_SECRET_TEGRA_LITE";
	        	}
	        	else {
	        		options.developmentAppKey = "YOUR_DEV_APP_KEY_TEGRA_FULL";
	        		options.developmentAppSecret = "YOUR_DEV_APP_SECRET_TEGRA_FULL";
	        		options.productionAppKey = "YOUR_PROD_APP_KEY_TEGRA_FULL";
	        		options.productionAppSecret = "YOUR_PROD_APP_SECRET_TEGRA_FULL";
	        	}
	        } else if(!foxJniLib.IsLiteVersion()) {
				options.developmentAppKey = "YOUR_DEV_APP_KEY_FULL";
				options.developmentAppSecret = "YOUR_DEV_APP_SECRET_FULL";
				options.productionAppKey = "YOUR_PROD_APP_KEY_FULL";
				options.productionAppSecret = "YOUR_PROD_APP_SECRET_FULL";
	        } else	{
	        	options.developmentAppKey = "YOUR_DEV_APP_KEY_LITE";
	        	options.developmentAppSecret = "YOUR_DEV_APP_SECRET_LITE";
	        	options.productionAppKey = "YOUR_PROD_APP_KEY_LITE";
	        	options.productionAppSecret = "YOUR_PROD_APP_SECRET_LITE";
	        }
	        // Takes off only after every option field is set, and the push calls below use the
	        // shared manager that this sets up.
	        UAirship.takeOff(this, options);
	        PushManager.enablePush();
	        PushManager.shared().setIntentReceiver(IntentReceiver.class);
	        PushPreferences prefs = PushManager.shared().getPreferences();
	        prefs.setSoundEnabled(true);
	        prefs.setVibrateEnabled(false);
		}
	}

}
