/*
 * Stand-in for JNLua's NamedJavaFunction (the Lua binding the Corona engine ships): a Java function
 * that is made a Lua global under its name.
 */
package com.naef.jnlua;

public interface NamedJavaFunction {
    String getName();

    /** Runs the call: reads its arguments from the state, pushes its results, returns their count. */
    int invoke(LuaState luaState);
}
