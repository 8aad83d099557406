/*
 * Stand-in for the Corona engine's CoronaRuntime: one running game and its Lua state.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntime {
    private final LuaState luaState;

    public CoronaRuntime(LuaState luaState) {
        this.luaState = luaState;
    }

    public LuaState getLuaState() {
        return luaState;
    }
}
