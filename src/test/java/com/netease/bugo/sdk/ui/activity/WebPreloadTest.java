/*
 * Exercises how WebViewManager preloads pages under a view id and hands them to
 * WebSystemLandActivity. preload takes an id, a URL and a factory (system WebView or X5).
 * findPreloaded looks a view up by URL without its query, plus a factory index. Events and
 * callbacks sent by id become JavaScript evaluated on the view; the tests check them through the
 * shadow's last evaluated script. Opening or navigating an activity to a preloaded URL moves that
 * view into the page and out of the preload pool, while the id keeps routing messages to it.
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.web.WebTestSupport;
import com.netease.bugo.sdk.web.WebViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.netease.bugo.sdk.web.WebTestSupport.callback;
import static com.netease.bugo.sdk.web.WebTestSupport.js;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPreloadTest {
    private final WebViewManager manager = WebViewManager.getInstance();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        WebTestSupport.setUp();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The page id also becomes the tag the view manager knows the page by, which
     * WebTestSupport.view("p6") relies on below.
     */
    private WebSystemLandActivity open(String url, String pageId) {
        Intent intent = new Intent(host, WebSystemLandActivity.class)
                .putExtra("param_url", url).putExtra("param_page_id", pageId);
        return Robolectric.buildActivity(WebSystemLandActivity.class, intent).setup().get();
    }

    private static String lastJs(View web) {
        return shadowOf((WebView) web).getLastEvaluatedJavascript();
    }

    @Test
    public void preloadedPageIsTakenOverByTheActivity() {
        manager.preload("v1", "http://pre.test/a?x=1", WebViewManager.FACTORY_ANDROID_WEBVIEW);
        manager.preload("v1b", "http://pre.test/a?x=2", WebViewManager.FACTORY_ANDROID_WEBVIEW);
        manager.preload("v1x5", "http://pre.test/a", WebViewManager.FACTORY_TBS_WEBVIEW);
        assertTrue(manager.isPreloaded("v1"));
        // A second system preload whose URL differs from v1's only in its query is not kept.
        assertFalse(manager.isPreloaded("v1b"));
        assertTrue(manager.findPreloaded("http://pre.test/a", 1).view instanceof com.tencent.smtt.sdk.WebView);
        View web = manager.findPreloaded("http://pre.test/a", 0).view;
        assertEquals("http://pre.test/a?x=1", shadowOf((WebView) web).getLastLoadedUrl());
        manager.sendEvent("v1", "ev", "{}");
        assertEquals(js("ev", "{}"), lastJs(web));
        manager.sendCallback("v1", "cb1", "ok");
        assertEquals(callback("cb1", "ok"), lastJs(web));

        WebSystemLandActivity page = open("http://pre.test/a", "p5");
        // The activity takes over the preloaded view instead of creating one, so scripts sent
        // before and after the move land on the same object.
        assertSame(web, page.getWebView());
        assertNull(manager.findPreloaded("http://pre.test/a", 0));
        // change_web_extra with btn_style 2 hides the close button, showing that id v1 now reaches
        // the activity.
        manager.sendEvent("v1", "change_web_extra", "{\"btn_style\":2}");
        assertEquals(View.GONE, page.findViewById(R.id.btn_close).getVisibility());
        manager.sendCallback("v1", "cb2", "data");
        assertEquals(callback("cb2", "data"), lastJs(web));
    }

    @Test
    public void navigatingToAPreloadedUrlSwapsItIn() {
        WebSystemLandActivity page = open("http://main.test/", "p6");
        WebView first = (WebView) page.getWebView();
        manager.preload("v3", "http://next.test/b", WebViewManager.FACTORY_ANDROID_WEBVIEW);
        View next = manager.findPreloaded("http://next.test/b", 0).view;

        WebViewClient client = shadowOf(first).getWebViewClient();
        // Only a URL matching a preloaded page is intercepted, and the query ?from=main is ignored
        // in the match.
        assertFalse(client.shouldOverrideUrlLoading(first, "http://other.test/"));
        assertTrue(client.shouldOverrideUrlLoading(first, "http://next.test/b?from=main"));
        assertSame(next, page.getWebView());
        FrameLayout wrapper = page.findViewById(R.id.webview_wrapper);
        assertSame(next, wrapper.getChildAt(wrapper.getChildCount() - 1));
        ImageView button = page.findViewById(R.id.btn_close);
        // While a swapped-in page shows, the close button carries the back icon.
        assertEquals(R.drawable.icon_96_back, shadowOf(button.getDrawable()).getCreatedFromResId());

        // Back first returns to the earlier view, discards v3 and leaves the activity open.
        WebTestSupport.view("p6").onBack();
        assertSame(first, page.getWebView());
        assertFalse(manager.isPreloaded("v3"));
        assertFalse(page.isFinishing());
    }
}
