/*
 * Stand-in for LuaJava's LuaStateFactory (org.keplerproject.luajava is not served): makes a
 * LuaState over LuaJ (org.luaj:luaj-jse) instead of the native Lua runtime.
 */
package org.keplerproject.luajava;

public class LuaStateFactory {

    public static LuaState newLuaState() {
        return new LuaState();
    }
}
