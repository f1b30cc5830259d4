package com.ansca.corona;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import com.facebook.Request;
import com.ixberia.server.IxberiaServer;
import com.naef.jnlua.LuaState;
import com.rvappstudios.basketball.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The start: runs a game script (example/main.lua, or the file given as -Dscript=FILE) in
 * CoronaActivity under Robolectric, Android's host here, with the Facebook Graph and Ixberia server
 * stand-ins filled from the data beside the script (graph.json, ixberia/). It plays Android's part
 * and no more: it launches the activities and services that the code starts (and binds them),
 * answers the Facebook login as a person who accepts it (acceptLogin), and brings the game back
 * after a page it opened. The tests drive the game through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class CoronaHost {
	/** The tests' listener L: keeps each event as its fields but the name, sorted, in events. */
	static final String TEST_LISTENER = "events = {} function L(e) local t = {} for k, v in pairs(e) do"
			+ " if k ~= 'name' then t[#t + 1] = k .. '=' .. tostring(v) end end table.sort(t)"
			+ " events[#events + 1] = table.concat(t, ' ') end";
	public static IxberiaServer server;

	public ActivityController<CoronaActivity> game;
	public boolean acceptLogin = true;
	public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	public final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
	private final Map<ComponentName, IBinder> binders = new HashMap<>();
	private final Set<ServiceConnection> connected = new HashSet<>();

	@Test
	public void start() throws Exception {
		String script = System.getProperty("script", "");
		launch(script.isEmpty() ? "example/main.lua" : script).exit();
	}

	/** Launches the game running the script; null runs the tests' listener, with the example data. */
	public static CoronaHost launch(String script) throws Exception {
		CoronaHost host = new CoronaHost();
		File data = new File(script == null ? "example/main.lua" : script).getAbsoluteFile().getParentFile();
		File graph = new File(data, "graph.json");
		Request.graph = new JSONObject(graph.exists() ? new String(Files.readAllBytes(graph.toPath()), UTF_8) : "{}");
		Application app = RuntimeEnvironment.getApplication();
		if (server == null) {
			server = new IxberiaServer(Uri.parse(app.getString(R.string.ixberia_server)).getPort(), new File(data, "ixberia"));
			server.start();
		}
		server.hits.clear();
		Intent intent = new Intent(app, CoronaActivity.class);
		if (script != null) {
			intent.putExtra("script", script);
		}
		// Robolectric hands a bound connection no binder, at once; the host then hands the service's.
		shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
		host.game = Robolectric.buildActivity(CoronaActivity.class, intent).create();
		host.settle();
		host.game.start().postCreate(null).resume().visible();
		host.settle();
		if (script == null) {
			host.lua(TEST_LISTENER);
		}
		return host;
	}

	/** Runs a Lua chunk in the game, lets Android answer, and gives the chunk's first result. */
	public String lua(String chunk) {
		LuaState L = game.get().runtime.getLuaState();
		L.load(chunk, "=test");
		L.call(0, 1);
		String result = L.toString(-1);
		L.pop(1);
		settle();
		return result;
	}

	/** The events that the tests' listener heard, one a line. */
	public String events() {
		return lua("return table.concat(events, '\\n')");
	}

	/** Runs what the main looper holds and answers what the app asked of Android, until all is done. */
	public void settle() {
		while (answer() || !shadowMainLooper().isIdle()) {
			if (!shadowMainLooper().isIdle()) {
				shadowMainLooper().runOneTask();
			}
		}
	}

	private boolean answer() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication android = shadowOf(app);
		boolean busy = false;
		ComponentName named = null;
		try {
			for (Intent intent; (intent = android.getNextStartedService()) != null; busy = true) {
				named = intent.getComponent();
				if (named.getPackageName().equals(app.getPackageName()) && !services.containsKey(named)) {
					ServiceController<? extends Service> service = Robolectric.buildService(
							Class.forName(named.getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
					services.put(named, service);
					binders.put(named, service.get().onBind(intent));
					running(named, true);
				}
			}
			connected.retainAll(android.getBoundServiceConnections());
			for (ServiceConnection connection : android.getBoundServiceConnections()) {
				if (services.containsKey(named) && connected.add(connection)) {
					connection.onServiceConnected(named, binders.get(named));
					busy = true;
				}
			}
			for (Intent intent; (intent = android.getNextStoppedService()) != null; busy = true) {
				ServiceController<? extends Service> service = services.remove(intent.getComponent());
				if (service != null) {
					service.destroy();
					running(intent.getComponent(), false);
				}
			}
			for (Intent intent; (intent = android.getNextStartedActivity()) != null; busy = true) {
				if (Intent.ACTION_VIEW.equals(intent.getAction())) {
					// A page over the game: the person reads it and comes back.
					game.pause().stop().restart().resume();
				} else if (intent.getComponent() != null) {
					activities.add(Robolectric.buildActivity(
							Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
				} else {
					// Asked for a result, as the Facebook login is: the person answers it.
					Activity asker = activities.isEmpty() ? game.get() : activities.get(activities.size() - 1).get();
					shadowOf(asker).receiveResult(intent, acceptLogin ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
				}
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).get().isFinishing()) {
				activities.remove(i).pause().stop().destroy();
				busy = true;
			}
		}
		return busy;
	}

	/** Keeps the ActivityManager's list of running services as the host starts and stops them. */
	public static void running(ComponentName name, boolean running) {
		ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<>(manager.getRunningServices(Integer.MAX_VALUE));
		list.removeIf(info -> info.service.equals(name));
		if (running) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = name;
			list.add(info);
		}
		shadowOf(manager).setServices(list);
	}

	/** Ends the game as Android does when it exits: activities, then services. */
	public void exit() {
		for (ActivityController<? extends Activity> activity : activities) {
			activity.pause().stop().destroy();
		}
		game.pause().stop().destroy();
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
	}
}
