/*
 * Checks the BugoJs bridge that WebSystemPortActivity registers on its WebView under the name
 * "bugo". setUp opens the page with id j1 and device level 500, takes the first child of the
 * WebView wrapper, and pulls the interface from the shadow. Calls to run go to the Lua handler
 * from WebTestSupport, so they show up in sent() once the test has waited for them.
 */
package com.netease.bugo.sdk.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.core.TestSdk;
import com.netease.bugo.sdk.ui.activity.WebSystemPortActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static com.netease.bugo.sdk.web.WebTestSupport.callback;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BugoJsTest {
    private Activity page;
    private WebView web;
    private BugoJs js;

    @Before
    public void setUp() throws Exception {
        WebTestSupport.setUp();
        BugoSdk.getInstance().getConfig().setDeviceLevel(500);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebSystemPortActivity.class)
                .putExtra("param_url", "http://js.test/").putExtra("param_page_id", "j1");
        page = Robolectric.buildActivity(WebSystemPortActivity.class, intent).setup().get();
        web = (WebView) ((FrameLayout) page.findViewById(R.id.webview_wrapper)).getChildAt(0);
        js = (BugoJs) shadowOf(web).getJavascriptInterface("bugo");
    }

    @Test
    public void bridgeAnswersAndRunsEvents() throws Exception {
        assertTrue(js.isPageShow());
        // A system WebView reports 0 for isTBS, and the portrait activity reports 1 for
        // page_orientation.
        assertEquals(0, js.isTBS());
        assertEquals(1, js.page_orientation());
        assertEquals(500, js.deviceLevel());
        assertEquals(1, js.sdkOS());
        js.run("/g/share", "{\"a\":1}");
        TestSdk.waitAndIdle(() -> !WebTestSupport.sent().isEmpty());
        // The handler records path, page id and JSON, so the page id j1 from the intent is passed
        // along.
        assertEquals(asList("/g/share j1 {\"a\":1}"), WebTestSupport.sent());

        // A BugoJs bound to no page reports not shown, -1 for isTBS and 0 for orientation.
        BugoJs hidden = new BugoJs();
        assertFalse(hidden.isPageShow());
        assertEquals(-1, hidden.isTBS());
        assertEquals(0, hidden.page_orientation());
    }

    @Test
    public void saveImageFileWritesToTheWritableRoot() throws Exception {
        // The base64 body of the data URL is decoded into one file under the files directory's
        // bugoData/deviceContainer, and the success callback gets that file's absolute path.
        js.saveImageFile("data:image/png;base64," + Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP), "ok", "fail");
        File[] files = new File(page.getFilesDir(), "bugoData/deviceContainer").listFiles();
        assertEquals(1, files.length);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(files[0].toPath()));
        assertEquals(callback("ok", files[0].getAbsolutePath()), shadowOf(web).getLastEvaluatedJavascript());

        // An empty string fails and calls the fail id with empty data.
        js.saveImageFile("", "ok", "fail");
        assertEquals(callback("fail", ""), shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void inputFocusOpensTheKeyboard() throws Exception {
        InputMethodManager imm = (InputMethodManager) page.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This path is handled natively: the soft keyboard opens and nothing reaches the Lua
        // handler.
        js.run("/native/input_focus", null);
        TestSdk.waitAndIdle(() -> shadowOf(imm).isSoftInputVisible());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertEquals(asList(), WebTestSupport.sent());
    }
}
