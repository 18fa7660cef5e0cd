// Stand-in for an ad SDK: starting it does nothing, as there is no ad service here.
package com.iinmobi.adsdk;

import android.content.Context;

public class AdSdk {

	private static final AdSdk INSTANCE = new AdSdk();

	public static AdSdk getInstance() {
		return INSTANCE;
	}

	public void start(Context context) {
	}
}
