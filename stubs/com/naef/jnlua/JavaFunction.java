// Stand-in for JNLua's JavaFunction (Corona's Lua bridge can't be had here): a Java function that
// Lua calls; it reads its arguments from the LuaState stack and returns how many results it pushed.
package com.naef.jnlua;

public interface JavaFunction {
	int invoke(LuaState L);
}
