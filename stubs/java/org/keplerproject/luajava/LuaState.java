/*
 * Stand-in for LuaJava's LuaState (org.keplerproject.luajava is not served): a Lua state made of
 * LuaJ's standard globals. The few stack calls keep LuaJava's names and order of use
 * (push a value, then setGlobal; newTable, push a value, rawSetI, getLuaObject(-1), pop).
 */
package org.keplerproject.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

public class LuaState {
    private Globals globals = JsePlatform.standardGlobals();
    private final Deque<LuaValue> stack = new ArrayDeque<>();

    LuaState() {
    }

    /** Runs a chunk of Lua source: 0 when it ran, 1 when it failed to compile or raised an error. */
    public int LdoString(String chunk) {
        try {
            globals.load(chunk).call();
            return 0;
        } catch (LuaError e) {
            System.err.println("lua: " + e.getMessage());
            return 1;
        }
    }

    /** The global named globalName (nil when there is none). */
    public LuaObject getLuaObject(String globalName) {
        return new LuaObject(this, globals.get(globalName));
    }

    public void pushJavaObject(Object object) {
        stack.push(toLua(object));
    }

    public void newTable() {
        stack.push(new LuaTable());
    }

    public void pushString(String string) {
        stack.push(LuaValue.valueOf(string));
    }

    /** t[n] = the value on top, t being the table at index; pops the value. */
    public void rawSetI(int index, int n) {
        LuaValue table = at(index);
        table.rawset(n, stack.pop());
    }

    /** The value at index of the stack (negative: counted from the top, -1 being the top). */
    public LuaObject getLuaObject(int index) {
        return new LuaObject(this, at(index));
    }

    public void pop(int n) {
        for (int i = 0; i < n; i++) {
            stack.pop();
        }
    }

    private LuaValue at(int index) {
        int fromTop = index < 0 ? -index - 1 : stack.size() - index;
        Iterator<LuaValue> values = stack.iterator();
        for (int i = 0; i < fromTop; i++) {
            values.next();
        }
        return values.next();
    }

    /** Pops the value pushed last into the global named name. */
    public void setGlobal(String name) {
        globals.set(name, stack.pop());
    }

    static LuaValue toLua(Object object) {
        if (object instanceof LuaObject) {
            return ((LuaObject) object).value;
        }
        return CoerceJavaToLua.coerce(object);
    }
}
