/*
 * setUp must run before each web test: it resets the SDK, sets orientation 0, empties the record
 * and installs the Lua handler, after which sent() reads what reached Lua. js and callback build
 * the exact JavaScript URLs the bridge is expected to evaluate, so tests can compare plain
 * strings.
 */
package com.netease.bugo.sdk.web;

import android.util.Base64;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.core.ConfigManager;
import com.netease.bugo.sdk.core.TestSdk;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.ui.ActivityCallback;

import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What the web tests share: the SDK started with the app's context, a Lua handler that notes each
 * event sent to the Lua side as "path arg1 arg2", and the JS that the bridge runs.
 */
public class WebTestSupport {
    /**
     * Static and shared across tests, which is why setUp clears it.
     */
    private static final List<String> SENT = new ArrayList<>();

    public static void setUp() throws Exception {
        TestSdk.reset();
        setScreenOrientation(0);
        SENT.clear();
        LuaState lua = LuaStateFactory.newLuaState();
        lua.pushJavaObject(SENT);
        lua.setGlobal("sent");
        // select('#') also counts nil arguments, and tostring turns them into "nil";
        // handler("/g/share", "j1", "{}") records "/g/share j1 {}".
        lua.LdoString("function handler(path, ...) local s = path "
                + "for i = 1, select('#', ...) do s = s .. ' ' .. tostring((select(i, ...))) end "
                + "sent:add(s) end");
        BugoSdk.getInstance().setLuaHandler(lua.getLuaObject("handler"));
    }

    public static List<String> sent() {
        // Returns a copy, so later events don't change a list a test already holds.
        return new ArrayList<>(SENT);
    }

    public static ActivityCallback view(String tag) {
        return BugoSdk.getInstance().getViewManager().getView(tag);
    }

    public static void setScreenOrientation(int orientation) {
        new ConfigManager().init(new BugoConfig(RuntimeEnvironment.getApplication(), orientation));
    }

    public static String js(String event, String data) {
        return "javascript:bugoBridge.run('" + event + "', '" + b64(data) + "')";
    }

    public static String callback(String id, String data) {
        return "javascript:WVJBCallbacks['" + id + "']('" + b64(data) + "')";
    }

    private static String b64(String s) {
        // NO_WRAP keeps line breaks out of the JavaScript string literal.
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }
}
