/*
 * Tests BugoSdk's Lua bridge against a real LuaState. The tests check that dispatch forwards a
 * path and its arguments to the Lua handler, that callLua and JsCallback call Lua functions with a
 * bound first argument, and that a Lua error gives null. Two objects put in the store get distinct
 * keys. ViewManager keeps one view per tag and passes close, back and event requests to it.
 * BugoSdk is a shared singleton, so setUp resets state before each test.
 */
package com.netease.bugo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.netease.bugo.sdk.core.TestSdk;
import com.netease.bugo.sdk.ui.ActivityCallback;
import com.netease.bugo.sdk.ui.ViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The Lua bridge: events and callbacks into real Lua functions, objects by key, the view manager. */
@RunWith(RobolectricTestRunner.class)
public class BugoSdkTest {
    /**
     * The same singleton for every test; setUp resets it so one test's handler or views do not
     * leak into the next.
     */
    private final BugoSdk sdk = BugoSdk.getInstance();

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
    }

    @Test
    public void dispatchAndCallbacksRunLuaFunctions() throws Exception {
        LuaState lua = LuaStateFactory.newLuaState();
        // handler appends "path a b" to a Lua table and seen() joins them, so one string shows
        // every dispatch that reached Lua.
        lua.LdoString("events = {}\n"
                + "function handler(path, a, b) events[#events + 1] = path .. ' ' .. tostring(a) .. ' ' .. tostring(b) end\n"
                + "function seen() return table.concat(events, ', ') end\n"
                + "function add(target, x, y) return target .. (x + y) end\n"
                + "function boom() error('boom') end");
        // No handler is set yet, so this dispatch is dropped and never appears in seen().
        sdk.dispatch("/lost", "before the handler");
        sdk.setLuaHandler(lua.getLuaObject("handler"));
        // A one-element array arrives as a single argument, so b is nil.
        sdk.dispatch("/ui/close", new String[]{"v1"});
        // Extra arguments are passed in order: a is "v2" and b is 3.
        sdk.dispatch("/g/back", "v2", 3);
        assertEquals("/ui/close v1 nil, /g/back v2 3", lua.getLuaObject("seen").call(null));

        // The target "sum " becomes Lua's first argument and the array the rest: "sum " .. (2 + 3)
        // gives "sum 5".
        assertEquals("sum 5", sdk.callLua(lua.getLuaObject("add"), "sum ", new Object[]{2, 3}));
        // The callback binds "t" as the target, so calling it with 1 and 1 gives "t" .. 2, i.e.
        // "t2".
        assertEquals("t2", new BugoSdk.JsCallback("t", lua.getLuaObject("add")).call(new Object[]{1, 1}));
        // A Lua error is caught and turned into null instead of propagating.
        assertNull(sdk.callLua(lua.getLuaObject("boom"), null, null));
    }

    @Test
    public void objectsAreKeptByKey() {
        Object first = new Object();
        Object second = new Object();
        String firstKey = sdk.putObject(first);
        String secondKey = sdk.putObject(second);
        // Each put gets its own key, so two objects never share one.
        assertNotEquals(firstKey, secondKey);
        assertSame(first, sdk.getObject(firstKey));
        assertSame(second, sdk.getObject(secondKey));
    }

    /** An ActivityCallback that writes down what it is told. */
    static class View implements ActivityCallback {
        final List<String> calls = new ArrayList<>();

        public int getType() {
            return 0;
        }

        public void onClose() {
            calls.add("close");
        }

        public void onBack() {
            calls.add("back");
        }

        public void onEvent(String data) {
            calls.add(data);
        }

        public void onEvent(String event, String data) {
            calls.add(event + "=" + data);
        }
    }

    @Test
    public void viewManagerKeepsOneViewPerTagAndHandsItRequests() {
        ViewManager views = sdk.getViewManager();
        View old = new View();
        View current = new View();
        // A second view under the same tag replaces the first.
        views.addView("page", old);
        views.addView("page", current);
        // Removing the replaced view leaves the current one: removal checks which view is
        // registered, not only the tag.
        views.removeView("page", old);
        assertSame(current, views.getView("page"));

        assertTrue(views.closeView("page"));
        assertTrue(views.goBack("page"));
        assertTrue(views.sendEvent("page", "refresh", "{}"));
        // Each request went to the current view, in order, with the event name and data joined as
        // "refresh={}".
        assertEquals("[close, back, refresh={}]", current.calls.toString());
        // The replaced view got nothing, though it was once registered under this tag.
        assertTrue(old.calls.isEmpty());

        views.removeView("page", current);
        assertNull(views.getView("page"));
        // With no view under the tag, requests return false instead of throwing.
        assertFalse(views.closeView("page"));
    }
}
