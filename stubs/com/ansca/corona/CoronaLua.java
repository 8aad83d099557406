/*
 * Stand-in for the Corona engine's CoronaLua helpers: an event is a table with its name under
 * "name", and a dispatched event reaches Lua's Runtime (LuaState.runtimeEvents).
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

import java.util.Map;

public final class CoronaLua {
    private CoronaLua() {
    }

    /** Pushes a new event table named eventName. */
    public static void newEvent(LuaState luaState, String eventName) {
        luaState.newTable();
        luaState.pushString(eventName);
        luaState.setField(-2, "name");
    }

    /** Hands the event table at index to Lua's Runtime; the table stays on the stack. */
    @SuppressWarnings("unchecked")
    public static void dispatchRuntimeEvent(LuaState luaState, int index) {
        luaState.runtimeEvents.add((Map<Object, Object>) luaState.toJavaObjectRaw(index));
    }
}
