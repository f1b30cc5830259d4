package com.ixberia.qservicelib;

import android.app.Activity;

import unnamed.IxberiaServiceClient;

/**
 * Entry point of the Ixberia library: one shared instance driving one IxberiaServiceClient.
 */
public class Ixberia {
	private static final Ixberia INSTANCE = new Ixberia();

	private IxberiaServiceClient client;

	public static Ixberia getQService() {
		return INSTANCE;
	}

	// The client is made once; each call starts it (a start while running is ignored by it).
	public void initialize(Activity activity, String key) {
		if (client == null)
			client = new IxberiaServiceClient(this, (byte) 0);
		client.start(activity, key);
	}

	public void logClick(String name, String value) {
		client.logEvent(name, value);
	}

	// params is not used: the fetch is keyed by the client key and device id.
	public void getRecommendations(String params) {
		client.fetchInBackground();
	}

	public void close(String packageName) {
		client.stop();
	}
}
