// Stand-in for JNLua's LuaState (Corona's Lua bridge can't be had here). It keeps JNLua's stack
// calls that the plugins make and hands the Lua itself to LuaJ. `require "plugin.X"` builds
// plugin.X.LuaLoader and calls its invoke with the module name at index 1, as Corona does; a Java
// exception in a call from Lua becomes a Lua error.
package com.naef.jnlua;

import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
	public static final int REGISTRYINDEX = -1001000;

	private final Globals globals = JsePlatform.standardGlobals();
	private final LuaTable registry = new LuaTable();
	private final ArrayList<LuaValue> stack = new ArrayList<LuaValue>();
	/** Where the stack of the running Java function starts. */
	private int base = 0;
	private int nextRef = 1;

	public LuaState() {
		LuaTable searchers = (LuaTable) globals.get("package").get("searchers");
		searchers.insert(2, new OneArgFunction() {
			@Override
			public LuaValue call(LuaValue name) {
				Class<?> loader;
				try {
					loader = Class.forName(name.tojstring() + ".LuaLoader");
				} catch (ClassNotFoundException e) {
					return valueOf("\n\tno class '" + name + ".LuaLoader'");
				}
				try {
					return function((JavaFunction) loader.getConstructor().newInstance());
				} catch (ReflectiveOperationException e) {
					Throwable cause = e.getCause() != null ? e.getCause() : e;
					throw new LuaError(cause.toString());
				}
			}
		});
	}

	/** Wraps a Java function so that Lua can call it: the arguments form its stack. */
	private LuaValue function(final JavaFunction function) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				int savedBase = base;
				base = stack.size();
				try {
					for (int i = 1; i <= args.narg(); i++) {
						stack.add(args.arg(i));
					}
					int n = function.invoke(LuaState.this);
					LuaValue[] results = stack.subList(stack.size() - n, stack.size()).toArray(new LuaValue[n]);
					return varargsOf(results);
				} catch (LuaError e) {
					throw e;
				} catch (RuntimeException e) {
					throw new LuaError(e.toString());
				} finally {
					stack.subList(base, stack.size()).clear();
					base = savedBase;
				}
			}
		};
	}

	private LuaValue get(int index) {
		if (index == REGISTRYINDEX) {
			return registry;
		}
		int i = index > 0 ? base + index - 1 : stack.size() + index;
		return i >= base && i < stack.size() ? stack.get(i) : LuaValue.NIL;
	}

	private LuaValue pop() {
		return stack.remove(stack.size() - 1);
	}

	/** Compiles a chunk and pushes it as a function. */
	public void load(String chunk, String chunkName) {
		stack.add(globals.load(chunk, chunkName));
	}

	public void register(String moduleName, NamedJavaFunction[] functions) {
		LuaValue loaded = globals.get("package").get("loaded");
		LuaValue module = loaded.get(moduleName);
		if (!module.istable()) {
			module = new LuaTable();
			loaded.set(moduleName, module);
		}
		for (NamedJavaFunction f : functions) {
			module.set(f.getName(), function(f));
		}
		stack.add(module);
	}

	public String toString(int index) {
		LuaValue v = get(index);
		return v.isstring() ? v.tojstring() : null;
	}

	public String checkString(int index) {
		LuaValue v = get(index);
		if (!v.isstring()) {
			throw new LuaError("bad argument #" + index + " (string expected, got " + v.typename() + ")");
		}
		return v.tojstring();
	}

	public boolean isFunction(int index) {
		return get(index).isfunction();
	}

	public boolean isTable(int index) {
		return get(index).istable();
	}

	public int getTop() {
		return stack.size() - base;
	}

	public void pop(int count) {
		stack.subList(stack.size() - count, stack.size()).clear();
	}

	public void pushValue(int index) {
		stack.add(get(index));
	}

	public void pushString(String s) {
		stack.add(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
	}

	public void pushBoolean(boolean b) {
		stack.add(LuaValue.valueOf(b));
	}

	public void newTable(int arrayCount, int recordCount) {
		stack.add(new LuaTable(arrayCount, recordCount));
	}

	public void getField(int index, String key) {
		stack.add(get(index).get(key));
	}

	public void setField(int index, String key) {
		LuaValue table = get(index);
		table.set(key, pop());
	}

	public void rawGet(int index, int key) {
		stack.add(get(index).rawget(key));
	}

	/** Pops the top value into the table at index under a new key; nil gives -1, JNLua's REFNIL. */
	public int ref(int index) {
		LuaValue v = pop();
		if (v.isnil()) {
			return -1;
		}
		int key = nextRef++;
		get(index).rawset(key, v);
		return key;
	}

	public void unref(int index, int reference) {
		get(index).rawset(reference, LuaValue.NIL);
	}

	/** Calls the function below the arguments; its results replace it and them. */
	public void call(int argCount, int returnCount) {
		LuaValue[] args = stack.subList(stack.size() - argCount, stack.size()).toArray(new LuaValue[argCount]);
		pop(argCount);
		Varargs results = pop().invoke(args);
		int n = returnCount < 0 ? results.narg() : returnCount;
		for (int i = 1; i <= n; i++) {
			stack.add(results.arg(i));
		}
	}
}
