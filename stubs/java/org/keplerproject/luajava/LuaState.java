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
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.CoerceLuaToJava;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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

    LuaValue toLua(Object object) {
        if (object instanceof LuaObject) {
            return ((LuaObject) object).value;
        }
        LuaValue value = CoerceJavaToLua.coerce(object);
        return value.isuserdata() && !object.getClass().isArray() ? javaObject(object) : value;
    }

    /**
     * A Java object as LuaJava shows it to Lua: object:name(args) runs its public method of that
     * name and number of arguments, and a Lua value (a function, say) reaches a LuaObject
     * parameter as it is.
     */
    private LuaValue javaObject(final Object object) {
        LuaTable meta = new LuaTable();
        meta.set(LuaValue.INDEX, new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue key) {
                final String methodName = key.checkjstring();
                return new VarArgFunction() {
                    @Override
                    public Varargs invoke(Varargs args) {
                        return callMethod(object, methodName, args.subargs(2));
                    }
                };
            }
        });
        return LuaValue.userdataOf(object, meta);
    }

    private LuaValue callMethod(Object object, String name, Varargs args) {
        for (Method method : object.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != args.narg()) {
                continue;
            }
            Object[] javaArgs = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                LuaValue arg = args.arg(i + 1);
                javaArgs[i] = types[i] != LuaObject.class ? CoerceLuaToJava.coerce(arg, types[i])
                        : arg.isnil() ? null : new LuaObject(this, arg);
            }
            try {
                // A public method of a class that is not public itself (a binder proxy, say).
                method.setAccessible(true);
                return toLua(method.invoke(object, javaArgs));
            } catch (InvocationTargetException e) {
                throw new LuaError(e.getCause());
            } catch (IllegalAccessException e) {
                throw new LuaError(e);
            }
        }
        throw new LuaError("no method " + name + " with " + args.narg() + " arguments");
    }
}
