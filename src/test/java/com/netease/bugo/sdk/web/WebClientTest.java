/*
 * Runs the same sequence against the system WebView client and its X5 counterpart, each set up
 * with the host activity, view id c1 and a listener. A page start, two load errors and a page
 * finish should yield one statistics report and one web_error to Lua, plus one listener callback.
 * A weixin: URL should launch an ACTION_VIEW intent; assertReported checks all of these. setUp
 * writes a script into the cache directory laid out as host/path, which shouldInterceptRequest
 * should serve.
 */
package com.netease.bugo.sdk.web;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import static com.netease.bugo.sdk.web.WebTestSupport.sent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebClientTest {
    private Activity host;
    /**
     * Counts onPageFinished calls on the listener; each test instance starts it at 0.
     */
    private int finished;

    @Before
    public void setUp() throws Exception {
        WebTestSupport.setUp();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        File cached = new File(ShadowCacheManager.cacheDir(), "cdn.test/app/main.js");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "var a=1;".getBytes());
        // A non-script file beside the cached one, which the tests expect not to be served.
        Files.write(new File(cached.getParentFile(), "README").toPath(), "x".getBytes());
    }

    private void configure(WebViewManager.ClientConfig client) {
        client.setActivity(host);
        client.setVid("c1");
        client.setListener(new WebViewManager.PageListener() {
            @Override
            public boolean shouldOverrideUrl(View view, String url) {
                // The listener claims app: URLs, so those are overridden, while other http URLs
                // are left to the WebView.
                return url.startsWith("app:");
            }

            @Override
            public void onPageFinished() {
                finished++;
            }
        });
    }

    private void assertReported() throws Exception {
        List<String> sent = sent();
        assertEquals(2, sent.size());
        assertTrue(sent.get(0).startsWith("/g/statistics c1 "));
        // Skips the 17-character prefix "/g/statistics c1 " to parse the JSON after it, which
        // carries the started page's URL.
        assertEquals("http://a.test/p", new JSONObject(sent.get(0).substring(17)).getString("url"));
        // Although two errors were received, only one web_error is sent.
        assertEquals("web_error c1", sent.get(1));
        assertEquals(1, finished);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("weixin://wap/pay?x=1", intent.getDataString());
    }

    private static String read(InputStream in) throws Exception {
        byte[] buffer = new byte[64];
        // A single read into 64 bytes covers the 8-byte script written in setUp.
        return new String(buffer, 0, in.read(buffer));
    }

    @Test
    public void systemClientReportsAndServesTheCache() throws Exception {
        com.netease.bugo.sdk.web.client.BugoWebViewClient client = new com.netease.bugo.sdk.web.client.BugoWebViewClient();
        configure(client);
        WebView view = new WebView(host);
        client.onPageStarted(view, "http://a.test/p", null);
        client.onReceivedError(view, -2, "down", "http://a.test/no-network");
        client.onReceivedError(view, -2, "down", "http://a.test/p");
        client.onPageFinished(view, "http://a.test/p");
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?x=1"));
        assertReported();
        assertTrue(client.shouldOverrideUrlLoading(view, "app:x"));
        assertFalse(client.shouldOverrideUrlLoading(view, "http://b.test/"));

        // The query ?v=2 is dropped when matching the cache, and the .js file is served as
        // text/javascript.
        WebResourceResponse response = client.shouldInterceptRequest(view, "http://cdn.test/app/main.js?v=2");
        assertEquals("text/javascript", response.getMimeType());
        assertEquals("var a=1;", read(response.getData()));
        // A null response lets the WebView fetch the resource itself.
        assertNull(client.shouldInterceptRequest(view, "http://cdn.test/app/other.js"));
        assertNull(client.shouldInterceptRequest(view, "http://cdn.test/app/README"));
    }

    @Test
    public void x5ClientReportsAndServesTheCache() throws Exception {
        // Same flow on the X5 WebView, using the client2 package's types.
        com.netease.bugo.sdk.web.client2.BugoWebViewClient client = new com.netease.bugo.sdk.web.client2.BugoWebViewClient();
        configure(client);
        com.tencent.smtt.sdk.WebView view = new com.tencent.smtt.sdk.WebView(host);
        client.onPageStarted(view, "http://a.test/p", null);
        client.onReceivedError(view, -2, "down", "http://a.test/no-network");
        client.onReceivedError(view, -2, "down", "http://a.test/p");
        client.onPageFinished(view, "http://a.test/p");
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?x=1"));
        assertReported();
        assertTrue(client.shouldOverrideUrlLoading(view, "app:x"));

        com.tencent.smtt.export.external.interfaces.WebResourceResponse response =
                client.shouldInterceptRequest(view, "http://cdn.test/app/main.js");
        assertEquals("text/javascript", response.getMimeType());
        assertEquals("var a=1;", read(response.getData()));
        assertNull(client.shouldInterceptRequest(view, "http://cdn.test/app/other.js"));
    }
}
