package com.netease.bugo.sdk.util;

import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;

import java.util.List;

/**
 * Builds Lua values from Java collections.
 */
public class LuaUtil {

    /**
     * A Lua array table (indices from 1) holding the strings of list, in order.
     */
    public static LuaObject toLuaTable(LuaState luaState, List<String> list) {
        luaState.newTable();
        for (int i = 0; i < list.size(); i++) {
            luaState.pushString(list.get(i));
            luaState.rawSetI(-2, i + 1);
        }
        LuaObject table = luaState.getLuaObject(-1);
        luaState.pop(1);
        return table;
    }
}
