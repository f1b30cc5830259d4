// Stand-in for Corona's CoronaRuntimeTask: work that runs with the runtime, where Lua may be called.
package com.ansca.corona;

public interface CoronaRuntimeTask {
	void executeUsing(CoronaRuntime runtime);
}
