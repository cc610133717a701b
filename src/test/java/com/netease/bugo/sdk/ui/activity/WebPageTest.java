/*
 * Tests the full-screen web page activities, system-WebView and X5, in portrait and landscape.
 * Pages are either started through BaseWebActivity.startWebPage or built from a hand-made intent
 * with param_url, param_page_id and param_extra. Each test reaches the page through the
 * ActivityCallback that WebTestSupport.view finds by page id, sends it events, back and close, and
 * compares the scripts the WebView ran and the paths in WebTestSupport.sent(). setUp resets
 * WebTestSupport and builds a plain host activity whose started intents the tests read back.
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.ActivityCallback;
import com.netease.bugo.sdk.web.BugoJs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.netease.bugo.sdk.web.WebTestSupport.js;
import static com.netease.bugo.sdk.web.WebTestSupport.sent;
import static com.netease.bugo.sdk.web.WebTestSupport.view;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        com.netease.bugo.sdk.web.WebTestSupport.setUp();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Takes the next intent the host started, or null if there is none.
     */
    private Intent started() {
        return shadowOf(host).getNextStartedActivity();
    }

    private static String lastJs(View web) {
        return shadowOf((WebView) web).getLastEvaluatedJavascript();
    }

    /**
     * Tells icons apart by the resource id their drawable was created from.
     */
    private static int icon(ImageView button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fullScreenPageRunsFromStartWebPage() {
        assertTrue(BaseWebActivity.startWebPage(host, "http://h5.test/page", true, "p1", "{\"btn_style\":1}"));
        ActivityController<WebSystemLandActivity> controller =
                Robolectric.buildActivity(WebSystemLandActivity.class, started()).setup();
        WebSystemLandActivity page = controller.get();
        View web = page.getWebView();
        assertEquals("http://h5.test/page", shadowOf((WebView) web).getLastLoadedUrl());
        // Pages expose a BugoJs object to scripts under the name bugo.
        assertTrue(shadowOf((WebView) web).getJavascriptInterface("bugo") instanceof BugoJs);
        assertEquals(js("webview_show", "{\"url\" : \"http://h5.test/page\"}"), lastJs(web));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());

        // The callback registered under p1 is the page activity itself.
        ActivityCallback view = view("p1");
        assertSame(page, view);
        view.onEvent("score", "{\"n\":1}");
        assertEquals(js("score", "{\"n\":1}"), lastJs(web));
        View loading = page.findViewById(R.id.loading_view);
        // An event with only a progress text keeps the loading view up; onShow hides it.
        view.onEvent("50%");
        assertEquals(View.VISIBLE, loading.getVisibility());
        view.onShow();
        assertEquals(View.GONE, loading.getVisibility());

        // With btn_style 1 the close button sends /g/close, back sends /g/back, and destroy runs
        // the closing script and sends /ui/close, after which p1 is no longer registered.
        page.findViewById(R.id.btn_close).performClick();
        page.onBackPressed();
        controller.pause().stop().destroy();
        assertEquals("javascript:bugoBridge.run('closing', '')", lastJs(web));
        assertEquals(asList("/g/close p1", "/g/back p1", "/ui/close p1"), sent());
        assertNull(view("p1"));
    }

    @Test
    public void startWebPageChoosesTheOrientation() {
        // A null context or an empty url starts nothing and returns false.
        assertFalse(BaseWebActivity.startWebPage(null, "http://h5.test/", true, null, null));
        assertFalse(BaseWebActivity.startWebPage(host, "", true, null, null));
        assertNull(started());

        // With screen orientation set to 1, orientation 1 and -1 give the portrait page while 0,
        // text that is not JSON and null give landscape; url and extra pass through unchanged.
        com.netease.bugo.sdk.web.WebTestSupport.setScreenOrientation(1);
        String[] extras = {"{\"orientation\":1}", "{\"orientation\":-1}", "{\"orientation\":0}", "not json", null};
        Class<?>[] expected = {WebSystemPortActivity.class, WebSystemPortActivity.class,
                WebSystemLandActivity.class, WebSystemLandActivity.class, WebSystemLandActivity.class};
        for (int i = 0; i < extras.length; i++) {
            BaseWebActivity.startWebPage(host, "http://h5.test/" + i, false, "id", extras[i]);
            Intent intent = started();
            assertEquals(expected[i].getName(), intent.getComponent().getClassName());
            assertEquals("http://h5.test/" + i, intent.getStringExtra("param_url"));
            assertEquals(extras[i], intent.getStringExtra("param_extra"));
        }
        BaseWebActivity.startWebPage(host.getApplication(), "http://h5.test/", true, null, null);
        // Started from the application context, the intent carries FLAG_ACTIVITY_NEW_TASK.
        assertNotEquals(0, started().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void backUsesHistoryThenTheSdkOrFinishes() {
        Intent intent = new Intent(host, WebSystemPortActivity.class)
                .putExtra("param_url", "http://h5.test/back")
                .putExtra("param_page_id", "p2")
                .putExtra("param_extra", "{\"android_close_by_back\":false}");
        WebSystemPortActivity page = Robolectric.buildActivity(WebSystemPortActivity.class, intent).setup().get();
        WebView web = (WebView) page.getWebView();
        ImageView button = page.findViewById(R.id.btn_close);
        ActivityCallback view = view("p2");

        // While the WebView has history, back goes back in it and the button shows the back icon.
        shadowOf(web).setCanGoBack(true);
        view.onBack();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(R.drawable.icon_96_back, icon(button));

        // Without history and with android_close_by_back false, back is sent as /ui/backpress, the
        // icon turns to close, and the page stays open.
        shadowOf(web).setCanGoBack(false);
        view.onBack();
        assertEquals(asList("/ui/backpress p2"), sent());
        assertEquals(R.drawable.icon_96_close, icon(button));
        assertFalse(page.isFinishing());

        // change_web_extra replaces the extras while the page runs: style 2 hides the button, and
        // close_by_back true lets the next back finish the page.
        view.onEvent("change_web_extra", "{\"btn_style\":2,\"android_close_by_back\":true}");
        assertEquals(View.GONE, button.getVisibility());
        view.onBack();
        assertTrue(page.isFinishing());
    }

    @Test
    public void closeButtonGoesBackUnlessStyleOne() {
        // Without a page id the close button finishes the page directly and sends nothing.
        Intent intent = new Intent(host, WebSystemLandActivity.class).putExtra("param_url", "http://h5.test/c");
        WebSystemLandActivity page = Robolectric.buildActivity(WebSystemLandActivity.class, intent).setup().get();
        page.findViewById(R.id.btn_close).performClick();
        assertTrue(page.isFinishing());
        assertEquals(asList(), sent());

        // With a page id and the default style, the close button sends /g/back and the page
        // finishes only when onClose arrives.
        intent.putExtra("param_page_id", "p3");
        page = Robolectric.buildActivity(WebSystemLandActivity.class, intent).setup().get();
        page.findViewById(R.id.btn_close).performClick();
        assertEquals(asList("/g/back p3"), sent());
        view("p3").onClose();
        assertTrue(page.isFinishing());
    }

    @Test
    public void emptyUrlFinishesAtOnce() {
        Intent intent = new Intent(host, WebSystemLandActivity.class).putExtra("param_page_id", "p4");
        // Only create runs, because a page with no url finishes right there and never registers
        // p4.
        WebSystemLandActivity page = Robolectric.buildActivity(WebSystemLandActivity.class, intent).create().get();
        assertTrue(page.isFinishing());
        assertNull(view("p4"));
    }

    @Test
    public void x5PagesRunOverTheTencentWebView() {
        Intent intent = new Intent(host, WebTBSPortActivity.class)
                .putExtra("param_url", "http://h5.test/x5")
                .putExtra("param_page_id", "x1");
        WebTBSPortActivity page = Robolectric.buildActivity(WebTBSPortActivity.class, intent).setup().get();
        com.tencent.smtt.sdk.WebView x5 = (com.tencent.smtt.sdk.WebView) page.getWebView();
        // The X5 view wraps an Android WebView, whose shadow records the loads and scripts checked
        // below.
        View web = x5.getView();
        assertEquals("http://h5.test/x5", shadowOf((WebView) web).getLastLoadedUrl());
        assertTrue(shadowOf((WebView) web).getJavascriptInterface("bugo") instanceof BugoJs);
        assertEquals(js("webview_show", "{\"url\" : \"http://h5.test/x5\"}"), lastJs(web));
        assertEquals(0, page.getWebMode());
        view("x1").onEvent("tick", "{}");
        assertEquals(js("tick", "{}"), lastJs(web));
        // Back on an X5 page is sent as /g/back instead of finishing it.
        page.onBackPressed();
        assertEquals(asList("/g/back x1"), sent());

        // The same intent moved to landscape with btn_style 1 asks for sensor landscape, and its
        // close button then sends /g/close.
        intent.setClass(host, WebTBSLandActivity.class).putExtra("param_extra", "{\"btn_style\":1}");
        WebTBSLandActivity land = Robolectric.buildActivity(WebTBSLandActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, land.getRequestedOrientation());
        land.findViewById(R.id.btn_close).performClick();
        assertEquals(asList("/g/back x1", "/g/close x1"), sent());
    }
}
