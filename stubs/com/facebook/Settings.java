// Stand-in for the sign-in SDK's Settings: install publishing is only logged here.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class Settings {
	public static void publishInstallAsync(Context context, String appId) {
		Log.i("Settings", "install of app " + appId);
	}
}
