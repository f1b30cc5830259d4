/*
 * Tests plugin.ixberia, the Ixberia singleton, IxberiaServiceClient and PersonalizationService end
 * to end through CoronaHost, which builds and binds the service that the client asks for. Private
 * state is read and reset by reflection, since the singleton's client and the LuaLoader statics
 * would otherwise carry over from one test to the next.
 */
package com.ixberia.qservicelib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.ansca.corona.CoronaHost;
import com.ixberia.util.EncodingUtil;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import plugin.ixberia.LuaLoader;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class IxberiaTest {
	static final String PS = PersonalizationService.class.getName();
	static final String HOOPS = "http://localhost:18089/images/hoops.png";
	CoronaHost host;
	ComponentName own;

	/**
	 * Reads a private field, first setting it when a value is passed; a null to set must be cast
	 * to Object so the varargs array holds one null instead of being null itself.
	 */
	static Object field(Class<?> c, Object o, String name, Object... set) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		if (set.length > 0)
			f.set(o, set[0]);
		return f.get(o);
	}

	Object client() throws Exception {
		return field(Ixberia.class, Ixberia.getQService(), "client");
	}

	PersonalizationService service() {
		return (PersonalizationService) host.services.get(own).get();
	}

	@Before
	public void launch() throws Exception {
		field(LuaLoader.class, null, "ixberia", (Object) null);
		field(LuaLoader.class, null, "ixberiaOn", false);
		field(Ixberia.class, Ixberia.getQService(), "client", (Object) null);
		host = CoronaHost.launch(null);
		own = new ComponentName(RuntimeEnvironment.getApplication(), PS);
		host.lua("ix = require 'plugin.ixberia'");
	}

	@After
	public void exit() {
		host.exit();
	}

	@Test
	public void initStartsAndBindsTheService() throws Exception {
		// The host's settle has already handed over the binder that onBind returned, so the
		// client's service field holds it and a call on it lands in events.
		host.lua("ix.init(L)");
		((IQService) field(IxberiaServiceClient.class, client(), "service")).reportEvent("via", "binder");
		assertEquals(List.of("via=binder"), service().events);
	}

	@Test
	public void sendLogReachesTheServiceOnlyAfterInit() throws Exception {
		host.lua("ix.sendLog('level', '3')");
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag("Ixberia").get(0).type);
		assertTrue(host.services.isEmpty());
		// Both calls run before the host settles, so the client holds no binder yet and the early
		// entry is lost; only the later call reaches the service.
		host.lua("ix.init(L) ix.sendLog('early', '1')");
		host.lua("ix.sendLog('level', '3')");
		assertEquals(List.of("level=3"), service().events);
	}

	@Test
	public void recommendationsAreFetchedAndEachImageDownloadedOnce() throws Exception {
		host.lua("ix.init(L)");
		// The handler runs on the fetch thread, so a blocking queue carries the list back and poll
		// waits up to ten seconds.
		BlockingQueue<List<RecommendationItem>> ready = new LinkedBlockingQueue<>();
		((IxberiaServiceClient) client()).setRecommendationsHandler(ready::add);
		host.lua("ix.getRecommendations('all')");
		List<RecommendationItem> items = ready.poll(10, TimeUnit.SECONDS);
		assertEquals(2, items.size());
		assertEquals(HOOPS, items.get(0).imageUrl);
		// The image is stored in the files directory under the MD5 hex of its URL, with the same
		// length as the served file.
		File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), EncodingUtil.md5Hex(HOOPS, true));
		assertEquals(new File("example/ixberia/images/hoops.png").length(), image.length());
		host.lua("ix.getRecommendations('all')");
		assertEquals(2, ready.poll(10, TimeUnit.SECONDS).size());
		// The second request fetches the list again but reuses the stored image, so the image path
		// was hit once.
		assertEquals(2, (int) CoronaHost.server.hits.get("/recommendations"));
		assertEquals(1, (int) CoronaHost.server.hits.get("/images/hoops.png"));
	}

	@Test
	public void aSecondInitWhileStartedIsIgnored() {
		host.lua("ix.init(L)");
		host.lua("ix.init(L)");
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
	}

	@Test
	public void turnOfAnalyticsUnbindsAndStopsTheServiceOncePerInit() {
		host.lua("ix.init(L)");
		host.lua("ix.turnOfAnalytics()");
		assertTrue(host.services.isEmpty());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		host.lua("ix.turnOfAnalytics()");
		host.lua("ix.init(L)");
		assertNotNull(host.services.get(own));
	}

	@Test
	public void closeOnlyUnbindsAServiceOfAnotherPackage() {
		// Marks a same-named service of another package as running, so init starts none here, and
		// close then unbinds without stopping any service.
		CoronaHost.running(new ComponentName("other.pkg", PS), true);
		host.lua("ix.init(L)");
		assertTrue(host.services.isEmpty());
		Ixberia.getQService().close("x");
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
	}

	@Test
	public void showOpensTheDictionaryPageOverTheGame() {
		host.lua("ix.show('slam dunk')");
		ViewGroup overlay = host.game.get().getOverlayView();
		WebView view = (WebView) overlay.getChildAt(overlay.getChildCount() - 1);
		assertEquals("https://dictionary.reference.com/browse/slam%20dunk", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void serviceKeepsPresenceBroadcastsAndFetchesTheNotificationSetting() throws Exception {
		host.lua("ix.init(L)");
		PersonalizationService service = service();
		for (String action : new String[] {Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT, "other"})
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		// Delivers the queued broadcasts; the unknown action, sent both by broadcast and directly,
		// adds no entry.
		shadowMainLooper().idle();
		new ScreenStateReceiver(service).onReceive(service, new Intent("other"));
		assertEquals(List.of("screen=off", "screen=on", "unlock"), service.events);
		// The setting arrives from the fetch thread, so the test polls for up to five seconds (500
		// times 10 ms).
		for (int i = 0; i < 500 && service.notificationSetting == null; i++)
			Thread.sleep(10);
		assertEquals("daily", service.notificationSetting);
	}

	@Test
	public void aFailedFetchIsRetriedUntilInterrupted() throws Exception {
		// Not attached to a context, so the service can't name its server: the fetch fails.
		FetchRetryThread thread = new FetchRetryThread(new PersonalizationService(), "package=x");
		thread.start();
		// The thread sleeping between attempts shows as TIMED_WAITING; interrupting it must end it
		// within the five-second join.
		for (int i = 0; i < 500 && thread.getState() != Thread.State.TIMED_WAITING; i++)
			Thread.sleep(10);
		assertEquals(Thread.State.TIMED_WAITING, thread.getState());
		thread.interrupt();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}
