/*
 * Exercises the remaining calls of the SDK's Lua-facing ui object on a LuaHost: toasts, overlays
 * over the game window, view events, the screen mask, device level, web pages and the system
 * browser. Overlays are checked through top(), the last child of the game window's decor view, so
 * each show must stack a view above the game and each close must leave the game on top again. Web
 * checks read the WebView shadow's last loaded URL and last evaluated script and compare them with
 * WebTestSupport's js and callback strings.
 */
package com.netease.bugo.sdk.lua.common;

import static com.netease.bugo.sdk.web.WebTestSupport.callback;
import static com.netease.bugo.sdk.web.WebTestSupport.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.core.TestSdk;
import com.netease.bugo.sdk.ui.activity.WebActivity;
import com.netease.bugo.sdk.ui.activity.WebSystemPortActivity;
import com.netease.bugo.sdk.web.WebViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rest of UI: tips, overlays, view events, web pages, mask, device level, system url. */
@RunWith(RobolectricTestRunner.class)
public class UITest {
    private LuaHost host;

    /**
     * Before any overlay this is the game's own content; afterwards it is the most recently added
     * overlay.
     */
    private View top() {
        ViewGroup decor = (ViewGroup) host.game.getWindow().getDecorView();
        return decor.getChildAt(decor.getChildCount() - 1);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tipsAndOverlays() throws Exception {
        host = new LuaHost();
        host.ui.showTip(null, "提示", 0);
        assertEquals("提示", LuaHost.toast());
        host.ui.showTip2("top", "提示二", 0, 10);
        assertEquals("提示二", LuaHost.toast());
        host.ui.showNewTip("2", "错了");
        assertEquals("错了", LuaHost.toast());
        // Type "2" gives the toast a custom view whose icon is the wrong-answer drawable named in
        // the assert.
        ImageView icon = ShadowToast.getLatestToast().getView().findViewById(R.id.imageView1);
        assertEquals(R.drawable.bugo_icon_96_wrong, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The greeting puts the given name into a fixed sentence.
        host.ui.showGreeting("小明", null, false);
        assertEquals("嗨，小明 欢迎进入东东世界", LuaHost.toast());

        View game = top();
        // The updateDisplay JSON sets the overlay's title and time text, which is read only after
        // LuaHost.idle.
        host.ui.showCountDown("cd", null);
        host.ui.sendViewEvent("cd", "updateDisplay", "{\"title\":\"试玩\",\"detail\":\"10:00\"}");
        LuaHost.idle();
        assertEquals("10:00", text(top(), R.id.tv_time));
        host.ui.showTrialTimeTip("tt", null);
        host.ui.sendViewEvent("tt", "updateDisplay", "{\"title\":\"提示\",\"detail\":\"5分钟\"}");
        LuaHost.idle();
        assertEquals("5分钟", text(top(), R.id.tv_time));
        // Closing both overlays, newest first, leaves the game view on top again.
        host.ui.closeView("tt");
        host.ui.closeView("cd");
        LuaHost.idle();
        assertEquals(game, top());

        host.ui.showSnackbar(host.rec, "sb", "bar", "已保存", "撤销", 60000);
        LuaHost.idle();
        assertEquals("已保存", text(top(), R.id.snack_content));
        // The snackbar's button answers the callback with its tag "sb", while closeView uses its
        // view id "bar"; after the close the view manager no longer knows it.
        top().findViewById(R.id.snack_btn).performClick();
        assertEquals("sb", host.take());
        assertEquals(0, host.ui.closeView("bar")[0]);
        LuaHost.idle();
        assertEquals(game, top());
        assertNull(BugoSdk.getInstance().getViewManager().getView("bar"));

        // The mask view shows up only later, so the check waits until a view tagged bugo_mask is
        // found.
        assertEquals(0, host.ui.enableMask(true, 0)[0]);
        TestSdk.waitAndIdle(() -> host.game.getWindow().getDecorView().findViewWithTag("bugo_mask") != null);
        assertNotNull(host.game.getWindow().getDecorView().findViewWithTag("bugo_mask"));
        host.ui.setDeviceLevel(100);
        assertEquals(100, BugoSdk.getInstance().getConfig().getDeviceLevel());
    }

    @Test
    public void webPagesAndSystemUrl() throws Exception {
        host = new LuaHost();
        host.ui.showFullScreenWeb("http://example.com/full", "wp", "{\"orientation\":1}");
        // Orientation 1 in extra opens the portrait system-WebView page.
        WebActivity page = host.next(WebSystemPortActivity.class).get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webview_wrapper)).getChildAt(0);
        assertEquals("http://example.com/full", shadowOf(web).getLastLoadedUrl());
        // A view event sent to a page id runs in its WebView as the script that js builds.
        assertEquals(0, host.ui.sendViewEvent("wp", "ev", "{}")[0]);
        assertEquals(js("ev", "{}"), shadowOf(web).getLastEvaluatedJavascript());
        // goBack with a known page id finishes the page and answers 0; an unknown id answers -1.
        assertEquals(0, host.ui.goBack("wp")[0]);
        assertTrue(page.isFinishing());
        assertEquals(-1, host.ui.goBack("none")[0]);

        host.ui.showDialogWeb("http://example.com/dialog", "dp", 900, 600, null);
        // The dialog page is only started, not built; its intent carries url, width and page id as
        // extras.
        Intent dialog = shadowOf(host.game).getNextStartedActivity();
        assertEquals("http://example.com/dialog", dialog.getStringExtra("param_url"));
        assertEquals(900, dialog.getIntExtra("param_w", 0));
        assertEquals("dp", dialog.getStringExtra("param_page_id"));
        // An empty url is refused with -101.
        assertEquals(-101, host.ui.showFullScreenWeb("", "wp", null)[0]);

        // The preloaded view is addressed by its id "pv" for web events and callbacks, with no
        // page showing.
        host.ui.preloadWeb("pv", "http://pre.test/ui", WebViewManager.FACTORY_ANDROID_WEBVIEW);
        assertTrue(WebViewManager.getInstance().isPreloaded("pv"));
        WebView preloaded = (WebView) WebViewManager.getInstance().findPreloaded("http://pre.test/ui", 0).view;
        host.ui.sendWebEvent("pv", "ev", "{}");
        assertEquals(js("ev", "{}"), shadowOf(preloaded).getLastEvaluatedJavascript());
        host.ui.sendWebCallback("pv", "cb1", "ok");
        assertEquals(callback("cb1", "ok"), shadowOf(preloaded).getLastEvaluatedJavascript());

        host.ui.openURLWithSystem("http://example.com/sys");
        // A system URL leaves the app as an ACTION_VIEW intent with the url as its data.
        Intent view = shadowOf(host.game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/sys", view.getDataString());
    }
}
