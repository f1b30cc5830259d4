// Stand-in for Corona's CoronaActivity (the Corona host can't be had here): runs the game script
// named by the intent extra "script" in a Lua state over a FrameLayout overlay, and tells the runtime
// listeners of its life: onLoaded and onStarted around the script, onSuspended on pause, onResumed
// on a resume after a suspend, onExiting on destroy.
package com.ansca.corona;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.naef.jnlua.LuaState;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CoronaActivity extends Activity {
	final CoronaRuntime runtime = new CoronaRuntime(new LuaState());
	private FrameLayout overlay;
	private boolean suspended = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CoronaEnvironment.activity = this;
		overlay = new FrameLayout(this);
		setContentView(overlay);
		for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
			listener.onLoaded(runtime);
		}
		String script = getIntent().getStringExtra("script");
		if (script != null) {
			try {
				LuaState L = runtime.getLuaState();
				L.load(new String(Files.readAllBytes(Paths.get(script)), StandardCharsets.UTF_8), "@" + script);
				L.call(0, 0);
			} catch (IOException | RuntimeException e) {
				System.err.println("Runtime error: " + e.getMessage());
			}
		}
		for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
			listener.onStarted(runtime);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		suspended = true;
		for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
			listener.onSuspended(runtime);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (suspended) {
			suspended = false;
			for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
				listener.onResumed(runtime);
			}
		}
	}

	@Override
	protected void onDestroy() {
		for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
			listener.onExiting(runtime);
		}
		CoronaEnvironment.listeners.clear();
		CoronaEnvironment.activity = null;
		super.onDestroy();
	}

	/** The view over the game where plugins put their own views. */
	public FrameLayout getOverlayView() {
		return overlay;
	}

	/** Corona content units to screen pixels, by the screen's density. */
	public Point convertCoronaPointToAndroidPoint(int x, int y) {
		float density = getResources().getDisplayMetrics().density;
		return new Point(Math.round(x * density), Math.round(y * density));
	}
}
