package com.netease.bugo.sdk.lua.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;

import cocos2dx.cpp.AppActivity;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: the Lua host's part. A Lua state (LuaJava's API, over LuaJ here) gets the
 * SDK's Lua-facing objects, its function becomes the SDK's event handler, and a dialog that Lua
 * opens answers a Lua callback. Run: mvn -q -B test -Dtest=ReadmeExampleTest
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExampleTest {

    @Test
    public void luaHost() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get(); // starts the SDK
        shadowOf(Looper.getMainLooper()).idle();

        LuaState lua = LuaStateFactory.newLuaState();
        lua.pushJavaObject(BugoSdk.getInstance().getUI());
        lua.setGlobal("ui");
        lua.pushJavaObject(new CommonAndroid());
        lua.setGlobal("common");
        lua.LdoString("seen = {}\n"
                + "function handler(path, ...) seen[#seen + 1] = 'event ' .. path .. ' ' .. table.concat({...}, ' ') end\n"
                + "function on_button(tag, button) seen[#seen + 1] = tag .. ' pressed ' .. button end\n"
                + "local installed = common:isPackageInstalled('com.netease.boogu.monsterday')\n"
                + "seen[#seen + 1] = 'installed ' .. tostring(installed[3])\n"
                + "ui:showTip(nil, 'Hello from Lua', 0)\n"
                + "function report() print(table.concat(seen, '\\n')) return table.concat(seen, '; ') end");
        BugoSdk.getInstance().setLuaHandler(lua.getLuaObject("handler"));

        // The Lua side opens a dialog; its buttons answer on_button(tag, button).
        lua.LdoString("ui:showDialog(on_button, 'quit', 'vid1', 'Quit?', 'Your progress is saved.', false, 'OK', 'Cancel', nil)");
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag("vid1");
        dialog.getDialog().findViewById(R.id.dialog_right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("installed true; quit pressed 0; event /ui/close vid1",
                lua.getLuaObject("report").call(null));
    }
}
