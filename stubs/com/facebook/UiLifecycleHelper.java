// Stand-in for the sign-in SDK's UiLifecycleHelper: nothing to follow here, so it does nothing.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class UiLifecycleHelper {
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {}

	public void onCreate(Bundle savedInstanceState) {}
}
