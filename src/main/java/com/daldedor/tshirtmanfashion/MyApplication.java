/*
 * Starts the ad SDK and keeps the application context in a static field for getAppContext, which
 * returns null before onCreate.
 */
package com.daldedor.tshirtmanfashion;

import android.app.Application;
import android.content.Context;

import com.iinmobi.adsdk.AdSdk;

public class MyApplication extends Application {

	private static Context context;

	public void onCreate() {
		AdSdk.getInstance().start(this);
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return MyApplication.context;
	}

}
