package com.netease.bugo.sdk.lua.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cocos2dx.cpp.AppActivity;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.core.TestSdk;

import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: the Lua host's part. Starts the game as the launcher does, then a Lua state whose
 * function rec records each call (the dispatch handler's and the callbacks') as its arguments
 * joined by spaces; take() answers the records since the last take, joined by "; ".
 */
final class LuaHost {
    static final String LUA = "log = {}\n"
            + "function rec(...) local t = {} for i = 1, select('#', ...) do t[i] = tostring((select(i, ...))) end"
            + " log[#log + 1] = table.concat(t, ' ') end\n"
            + "function take() local s = table.concat(log, '; ') log = {} return s end\n";
    final LuaState lua = LuaStateFactory.newLuaState();
    final LuaObject rec;
    final UI ui = (UI) BugoSdk.getInstance().getUI();
    final AppActivity game;

    LuaHost() throws Exception {
        this(true);
    }

    LuaHost(boolean startGame) throws Exception {
        TestSdk.reset();
        lua.LdoString(LUA);
        rec = lua.getLuaObject("rec");
        BugoSdk.getInstance().setLuaHandler(rec);
        // Robolectric numbers downloads from 0, the system from 1; 0 means "none" to the SDK.
        RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class)
                .enqueue(new DownloadManager.Request(Uri.parse("http://example.com/earlier")));
        game = startGame ? Robolectric.buildActivity(AppActivity.class).setup().get() : null;
        idle();
    }

    String take() throws Exception {
        return (String) lua.getLuaObject("take").call(null);
    }

    /** The texts of the last toast shown. */
    static String toast() {
        StringBuilder texts = new StringBuilder();
        collect(ShadowToast.getLatestToast().getView(), texts);
        return texts.toString().trim();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the game was last asked to start. */
    <T extends Activity> ActivityController<T> next(Class<T> type) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }
}
