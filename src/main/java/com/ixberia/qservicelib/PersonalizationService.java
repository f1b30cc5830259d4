/*
 * Android service that gathers event strings and a notification setting. Clients bound through
 * onBind add "name=value" entries. The ScreenStateReceiver registered in onCreate adds screen and
 * unlock entries through dispatchUserPresence and onUserUnlocked. onCreate also starts a
 * FetchRetryThread with the query "package=" plus this package name. onDestroy undoes both. The
 * static helpers give outside code the server fetch, the setting and the private Random. events is
 * a synchronized list because binder callers and broadcasts may add to it from different threads.
 */
package com.ixberia.qservicelib;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.rvappstudios.basketball.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import unnamed.FetchRetryThread;
import unnamed.QServiceStub;
import unnamed.RecommendationFetchThread;
import unnamed.ScreenStateReceiver;

/**
 * Service that keeps the events reported to it and fetches the notification setting.
 */
public class PersonalizationService extends Service {
	// Events as "name=value", plus "screen=on", "screen=off" and "unlock".
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	// The last notification setting fetched from the server.
	String notificationSetting;

	private final Random random = new Random();
	private ScreenStateReceiver receiver;
	private FetchRetryThread fetchThread;

	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new ScreenStateReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(receiver, filter);
		fetchThread = new FetchRetryThread(this, "package=" + getPackageName());
		fetchThread.start();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver in onCreate; the tests show that interrupting the retry
		// thread ends it.
		unregisterReceiver(receiver);
		fetchThread.interrupt();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new QServiceStub() {
			@Override
			public void reportEvent(String name, String value) {
				events.add(name + "=" + value);
			}

			@Override
			public void reportEventAt(String name, String value, long time) {
				events.add(name + "=" + value);
			}
		};
	}

	public static void dispatchUserPresence(PersonalizationService service, boolean on) {
		service.events.add(on ? "screen=on" : "screen=off");
	}

	public void onUserUnlocked() {
		events.add("unlock");
	}

	// GET <server>/notification?<query>; throws IOException unless the answer is 200.
	public static String fetchNotificationSetting(PersonalizationService service, String query)
			throws IOException {
		// The query is appended as given, not encoded.
		return RecommendationFetchThread.httpGet(
				service.getString(R.string.ixberia_server) + "/notification?" + query);
	}

	public static void setNotificationSetting(PersonalizationService service, String value) {
		service.notificationSetting = value;
	}

	public static Random getRandom(PersonalizationService service) {
		return service.random;
	}
}
