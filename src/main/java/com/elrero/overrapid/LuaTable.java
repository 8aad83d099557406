package com.elrero.overrapid;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A table built in Java and sent to Lua as a Runtime event named by setName. Keys are strings or
 * integers; values are strings, booleans, numbers or nested tables.
 */
public class LuaTable {

    private String name;
    private final Map<Object, Object> fields = new LinkedHashMap<Object, Object>();

    public void setName(String name) {
        this.name = name;
    }

    public void put(Object key, Object value) {
        fields.put(key, value);
    }

    /** Dispatches this table as the event to Lua's Runtime through the current Corona runtime. */
    public void sendEvent() {
        new CoronaRuntimeTaskDispatcher(MainActivity.runtime).send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                LuaState luaState = runtime.getLuaState();
                CoronaLua.newEvent(luaState, name);
                setFields(luaState);
                CoronaLua.dispatchRuntimeEvent(luaState, -1);
                luaState.pop(1);
            }
        });
    }

    /** Sets this table's fields on the Lua table on top of the stack. */
    private void setFields(LuaState luaState) {
        for (Map.Entry<Object, Object> field : fields.entrySet()) {
            Object value = field.getValue();
            if (value instanceof LuaTable) {
                luaState.newTable();
                ((LuaTable) value).setFields(luaState);
            } else if (value instanceof Boolean) {
                luaState.pushBoolean((Boolean) value);
            } else if (value instanceof Number) {
                luaState.pushNumber(((Number) value).doubleValue());
            } else if (value != null) {
                luaState.pushString(value.toString());
            } else {
                continue;
            }

            if (field.getKey() instanceof Integer) {
                luaState.rawSet(-2, (Integer) field.getKey());
            } else {
                luaState.setField(-2, field.getKey().toString());
            }
        }
    }
}
