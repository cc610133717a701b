/*
 * Stand-in for LuaJava's LuaException (org.keplerproject.luajava is not served): a Lua error
 * raised while LuaJ runs a chunk or a function.
 */
package org.keplerproject.luajava;

public class LuaException extends Exception {

    public LuaException(String message) {
        super(message);
    }
}
