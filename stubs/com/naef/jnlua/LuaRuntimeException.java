/*
 * Stand-in for JNLua's LuaRuntimeException: the error a failed argument check or call raises.
 */
package com.naef.jnlua;

public class LuaRuntimeException extends RuntimeException {
    public LuaRuntimeException(String message) {
        super(message);
    }
}
