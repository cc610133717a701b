package com.netease.bugo.sdk;

import android.util.Log;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.core.IConfigManager;
import com.netease.bugo.sdk.lua.common.UI;
import com.netease.bugo.sdk.lua.interfaces.IUI;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.share.ShareProvider;
import com.netease.bugo.sdk.ui.ViewManager;

import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's service-side singleton: the bridge between the Lua scripts and the Java screens. The
 * host sets one Lua handler that receives every event as handler(path, args...). Objects are kept
 * by key; what the app hands the service is kept under the keys below, where the Lua side reads it
 * with getObject.
 */
public class BugoSdk {
    /** The game's callback from registerCallback; the one for a code is under KEY_CALLBACK + code. */
    public static final String KEY_CALLBACK = "callback";
    public static final String KEY_PUSH_TOKEN = "pushToken";
    /** The launch intent's "bi" extra. */
    public static final String KEY_LAUNCH_BI = "bi";
    /** How many of the app's activities are started (0: the app is in the background). */
    public static final String KEY_FOREGROUND_COUNT = "foregroundCount";

    private static final String TAG = "BugoSdk";
    private static final BugoSdk instance = new BugoSdk();

    private final ViewManager viewManager = new ViewManager();
    private final Map<String, Object> objects = new HashMap<>();
    private int objectCount = 0;
    private LuaObject luaHandler;
    private MainService service;
    private IConfigManager remoteService;
    private final IUI ui = new UI();
    private ShareProvider shareProvider;
    private BugoConfig shareConfig;

    public static BugoSdk getInstance() {
        return instance;
    }

    /** The Lua function that receives dispatch(path, args...) as handler(path, args...). */
    public void setLuaHandler(LuaObject handler) {
        luaHandler = handler;
    }

    /** Sends an event to the Lua side; nothing is sent while no handler is set. */
    public void dispatch(String path, Object... args) {
        LuaObject handler = luaHandler;
        if (handler != null) {
            callLua(handler, path, args);
        }
    }

    /**
     * Calls fn(target, args...) and answers its first result. A Lua error is logged and gives
     * null.
     */
    public Object callLua(LuaObject fn, Object target, Object[] args) {
        Object[] luaArgs = new Object[1 + (args == null ? 0 : args.length)];
        luaArgs[0] = target;
        if (args != null) {
            System.arraycopy(args, 0, luaArgs, 1, args.length);
        }
        try {
            return fn.call(luaArgs);
        } catch (LuaException e) {
            Log.e(TAG, "lua error: " + e.getMessage());
            return null;
        }
    }

    /** Keeps object and answers the key that getObject finds it by. */
    public synchronized String putObject(Object object) {
        objectCount++;
        String key = "object_" + objectCount;
        objects.put(key, object);
        return key;
    }

    public synchronized void putObject(String key, Object object) {
        objects.put(key, object);
    }

    public synchronized Object getObject(String key) {
        return objects.get(key);
    }

    public ViewManager getViewManager() {
        return viewManager;
    }

    /** The Lua side's screens. */
    public IUI getUI() {
        return ui;
    }

    /** The Lua side's sharing; its channels are set up again with each new config. */
    public synchronized ShareProvider getShareManager() {
        if (shareProvider == null) {
            shareProvider = new ShareProvider();
        }
        if (shareConfig != getConfig()) {
            shareConfig = getConfig();
            shareProvider.initChannels(shareConfig);
        }
        return shareProvider;
    }

    /** The app's overlay listener; null while no app is bound. */
    public MainService getService() {
        return service;
    }

    /** The app's config binder (reaches the channel SDK); null while no app is bound. */
    public IConfigManager getRemoteService() {
        return remoteService;
    }

    public BugoConfig getConfig() {
        return BugoSDK.getInstance().getConfig();
    }

    /** The app bound the service: keeps its overlay listener and its config binder. */
    public void bind(MainService service, IConfigManager remoteService) {
        this.service = service;
        this.remoteService = remoteService;
    }

    /** The app stops the SDK: its listener and config binder are dropped. */
    public void stop() {
        service = null;
        remoteService = null;
    }

    /** A Lua function with the target it is called with; call(args) runs fn(target, args...). */
    public static class JsCallback {
        private Object target;
        private LuaObject fn;

        public JsCallback(Object target, LuaObject fn) {
            this.target = target;
            this.fn = fn;
        }

        public Object call(Object[] args) {
            return getInstance().callLua(fn, target, args);
        }
    }
}
