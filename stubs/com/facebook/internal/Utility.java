// Stand-in for the sign-in SDK's Utility: reads the app id the manifest declares.
package com.facebook.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Utility {
	// The application's meta-data "com.facebook.sdk.ApplicationId", or null if absent.
	public static String getMetadataApplicationId(Context context) {
		try {
			Bundle md = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return md == null ? null : md.getString("com.facebook.sdk.ApplicationId");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
