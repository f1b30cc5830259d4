// Stand-in for the Plus sign-in client (the sign-in service can't be had here): connect always
// succeeds, reported later on the main thread unless disconnect comes first.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;

public class PlusClient {
	private final ConnectionCallbacks callbacks;

	private PlusClient(ConnectionCallbacks c) { callbacks = c; }

	private boolean connected;

	public void connect() {
		connected = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (connected) callbacks.onConnected(null);
		});
	}

	// After this, a connection still on its way is not reported.
	public void disconnect() { connected = false; }

	public static class Builder {
		private final ConnectionCallbacks callbacks;

		public Builder(Context c, ConnectionCallbacks cb, OnConnectionFailedListener f) { callbacks = cb; }

		public Builder clearScopes() { return this; }

		public PlusClient build() { return new PlusClient(callbacks); }
	}
}
