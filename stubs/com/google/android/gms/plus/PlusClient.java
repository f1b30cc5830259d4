// Stand-in for the Plus sign-in client (the sign-in service can't be had here): connect always
// succeeds, reported later on the main thread.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;

public class PlusClient {
	private final ConnectionCallbacks callbacks;

	private PlusClient(ConnectionCallbacks c) { callbacks = c; }

	public void connect() {
		new Handler(Looper.getMainLooper()).post(() -> callbacks.onConnected(null));
	}

	public static class Builder {
		private final ConnectionCallbacks callbacks;

		public Builder(Context c, ConnectionCallbacks cb, OnConnectionFailedListener f) { callbacks = cb; }

		public Builder clearScopes() { return this; }

		public PlusClient build() { return new PlusClient(callbacks); }
	}
}
