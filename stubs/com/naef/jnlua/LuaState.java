/*
 * Stand-in for JNLua's LuaState, the Java side of the Corona engine's Lua: a value stack and a table
 * of globals, with no Lua VM behind it. Strings, booleans, numbers (Double) and tables (Map) live on
 * the stack; a run calls a registered global by name with arguments, as the Lua game does, and gets
 * its results. runtimeEvents is Lua's Runtime: each event dispatched to it, in order.
 */
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LuaState {
    private final ArrayList<Object> stack = new ArrayList<Object>();
    private final Map<String, NamedJavaFunction> globals = new HashMap<String, NamedJavaFunction>();
    /** Stack position of argument 1 of the call under way. */
    private int base = 0;

    /** Lua's Runtime: the events dispatched to it, in order, each a table with its name under "name". */
    public final List<Map<Object, Object>> runtimeEvents = new ArrayList<Map<Object, Object>>();

    public void register(NamedJavaFunction function) {
        globals.put(function.getName(), function);
    }

    public Set<String> getGlobalNames() {
        return globals.keySet();
    }

    /** Calls the global function name with the arguments, as a Lua script does, and returns its results. */
    public Object[] call(String name, Object... args) {
        NamedJavaFunction function = globals.get(name);
        if (function == null) {
            throw new LuaRuntimeException("attempt to call global '" + name + "' (a nil value)");
        }
        int callerBase = base;
        base = stack.size();
        for (Object arg : args) {
            stack.add(arg instanceof Number ? (Object) ((Number) arg).doubleValue() : arg);
        }
        try {
            int count = function.invoke(this);
            return stack.subList(stack.size() - count, stack.size()).toArray();
        } finally {
            stack.subList(base, stack.size()).clear();
            base = callerBase;
        }
    }

    private int position(int index) {
        return index > 0 ? base + index - 1 : stack.size() + index;
    }

    private Object argument(int index, Class<?> type, String typeName) {
        int position = position(index);
        Object value = position < stack.size() ? stack.get(position) : null;
        if (!type.isInstance(value)) {
            throw new LuaRuntimeException("bad argument #" + index + " (" + typeName + " expected, got "
                    + (value == null ? "no value" : value.getClass().getSimpleName()) + ")");
        }
        return value;
    }

    public String checkString(int index) {
        return (String) argument(index, String.class, "string");
    }

    public double checkNumber(int index) {
        return (Double) argument(index, Double.class, "number");
    }

    public int checkInteger(int index) {
        return (int) checkNumber(index);
    }

    public boolean checkBoolean(int index) {
        return (Boolean) argument(index, Boolean.class, "boolean");
    }

    public void pushString(String value) {
        stack.add(value);
    }

    public void pushNumber(double value) {
        stack.add(value);
    }

    public void pushBoolean(boolean value) {
        stack.add(value);
    }

    public void newTable() {
        stack.add(new LinkedHashMap<Object, Object>());
    }

    /** t[key] = v, where t is the table at index and v the value on top, which is popped. */
    public void setField(int index, String key) {
        setTableValue(index, key);
    }

    /** t[key] = v for a numeric key, where v is the value on top, which is popped. */
    public void rawSet(int index, int key) {
        setTableValue(index, key);
    }

    @SuppressWarnings("unchecked")
    private void setTableValue(int index, Object key) {
        Map<Object, Object> table = (Map<Object, Object>) stack.get(position(index));
        table.put(key, stack.remove(stack.size() - 1));
    }

    public Object toJavaObjectRaw(int index) {
        return stack.get(position(index));
    }

    public void pop(int count) {
        stack.subList(stack.size() - count, stack.size()).clear();
    }
}
