// Stand-in for JNLua's NamedJavaFunction: a JavaFunction with the name it has in a Lua module.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
	String getName();
}
