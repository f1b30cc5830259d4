// Stand-in for Corona's CoronaRuntimeTaskDispatcher: sends tasks to the runtime that owns the given
// Lua state; here they run on the main looper, where the game's Lua runs.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
	private final CoronaRuntime runtime;

	public CoronaRuntimeTaskDispatcher(LuaState L) {
		runtime = CoronaEnvironment.getCoronaActivity().runtime;
	}

	public void send(final CoronaRuntimeTask task) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				task.executeUsing(runtime);
			}
		});
	}
}
