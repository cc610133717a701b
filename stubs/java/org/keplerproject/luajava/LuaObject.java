/*
 * Stand-in for LuaJava's LuaObject (org.keplerproject.luajava is not served): a Lua value of a
 * LuaState over LuaJ. call() runs it as a function; Java arguments reach Lua as LuaJ coerces them
 * (numbers, strings, booleans, nil, LuaJ values as they are, other objects as Java objects whose
 * methods Lua calls, see LuaState).
 */
package org.keplerproject.luajava;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceLuaToJava;

public class LuaObject {
    private final LuaState luaState;
    final LuaValue value;

    LuaObject(LuaState luaState, LuaValue value) {
        this.luaState = luaState;
        this.value = value;
    }

    public LuaState getLuaState() {
        return luaState;
    }

    /** Calls the value with args and answers its first result (null for nil). */
    public Object call(Object[] args) throws LuaException {
        LuaValue[] luaArgs = new LuaValue[args == null ? 0 : args.length];
        for (int i = 0; i < luaArgs.length; i++) {
            luaArgs[i] = luaState.toLua(args[i]);
        }
        Varargs results;
        try {
            results = value.invoke(LuaValue.varargsOf(luaArgs));
        } catch (LuaError e) {
            throw new LuaException(e.getMessage());
        }
        LuaValue first = results.arg1();
        if (first.isnil()) {
            return null;
        }
        if (first.isfunction() || first.istable()) {
            return new LuaObject(luaState, first);
        }
        return CoerceLuaToJava.coerce(first, Object.class);
    }
}
