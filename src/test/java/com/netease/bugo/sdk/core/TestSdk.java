package com.netease.bugo.sdk.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.ui.FontManager;
import com.netease.bugo.sdk.ui.ViewManager;
import com.netease.bugo.sdk.ui.feedback.WindowToast;

import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper. The SDK keeps its state in statics, which outlive a Robolectric test: reset() puts
 * it back as a fresh process has it.
 */
public final class TestSdk {

    public static void reset() throws Exception {
        Object[] sdkCore = {"service", null, "pushToken", null, "bindContext", null,
                "currentActivity", null, "eventHandler", null, "serviceConnection", null,
                "activityStack", new ArrayList<>(), "popupDialog", null, "countDownDialog", null,
                "probationTipDialog", null, "foregroundCount", 1, "launchBi", "",
                "maskManager", new MaskManager(), "lifecycleRegistered", false};
        for (int i = 0; i < sdkCore.length; i += 2) {
            set(SdkCore.class, null, (String) sdkCore[i], sdkCore[i + 1]);
        }
        BugoSdk sdk = BugoSdk.getInstance();
        sdk.setLuaHandler(null);
        sdk.stop();
        ((Map<?, ?>) get(BugoSdk.class, sdk, "objects")).clear();
        ((Map<?, ?>) get(ViewManager.class, sdk.getViewManager(), "views")).clear();
        BugoSDK.getInstance().setConfig(new BugoConfig(null, 0));
        set(FontManager.class, FontManager.getInstance(), "typeface", null);
        set(WindowToast.class, null, "currentView", null);
    }

    /** The global function name defined by the Lua source. */
    public static LuaObject lua(String source, String name) {
        LuaState state = LuaStateFactory.newLuaState();
        state.LdoString(source);
        return state.getLuaObject(name);
    }

    /**
     * Lets Rx timers of the SDK fire on their threads and runs what they post to the main thread,
     * until done (10 s at most, for a loaded machine).
     */
    public static void waitAndIdle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Object get(Class<?> c, Object target, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Class<?> c, Object target, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
