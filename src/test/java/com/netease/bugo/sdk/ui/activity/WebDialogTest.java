/*
 * Checks the web dialog activities that WebDialogFrameActivity.open starts: how the extra JSON
 * lays out the page box, background, close button and front images, and which clicks send a close.
 * setUp resets WebTestSupport, builds a plain host activity and copies an app drawable to
 * bugoData/gameContainer/bg.png, so extras can name the image by file name or by absolute path.
 * Results are read from layout params, the WebView shadow and WebTestSupport.sent().
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.util.DisplayUtils;
import com.netease.bugo.sdk.web.WebTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import static com.netease.bugo.sdk.web.WebTestSupport.js;
import static com.netease.bugo.sdk.web.WebTestSupport.sent;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebDialogTest {
    private Activity host;
    /**
     * The copied image, which the close entry names by its absolute path.
     */
    private File image;

    @Before
    public void setUp() throws Exception {
        WebTestSupport.setUp();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(host.getFilesDir(), "bugoData/gameContainer");
        dir.mkdirs();
        image = new File(dir, "bg.png");
        try (InputStream in = host.getResources().openRawResource(R.drawable.icon_96_back);
             FileOutputStream out = new FileOutputStream(image)) {
            byte[] buffer = new byte[4096];
            // Copies the raw resource in 4096-byte chunks until read returns no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }

    private static void assertBox(View view, int width, int height, int left, int top) {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Comparing width, height and left and top margins as one list makes a failure show all
        // four at once.
        assertEquals(asList(width, height, left, top), asList(p.width, p.height, p.leftMargin, p.topMargin));
    }

    /** Lays the page out as a device would (Robolectric gives a WebView no size of its own). */
    private static void layOut(WebView web, int height) {
        // Setting the bottom gives the WebView a height, and the global layout dispatch hands that
        // height to the dialog's layout listener.
        web.setBottom(height);
        web.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void dialogPageRunsFromOpen() {
        // Design units: the page sits at x 30, y 60; the background at x 3, y 6 is 960 by 660; the
        // second front entry has no image, so only one front view is expected.
        String extra = "{\"mask_close\":true,\"x\":30,\"y\":60,"
                + "\"bg\":{\"img\":\"bg.png\",\"x\":3,\"y\":6,\"width\":960,\"height\":660},"
                + "\"close\":{\"img\":\"" + image.getAbsolutePath() + "\",\"x\":900,\"width\":90,\"height\":90},"
                + "\"front\":[{\"img\":\"bg.png\",\"width\":300,\"height\":150},{\"x\":1}]}";
        // From an activity and without pad mode, open starts the system-WebView landscape dialog.
        assertTrue(WebDialogFrameActivity.open(host, "http://h5.test/dlg", 900, 600, false, "d1", extra));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(WebDialogSYSLandActivity.class.getName(), intent.getComponent().getClassName());
        WebDialogSYSLandActivity dialog = Robolectric.buildActivity(WebDialogSYSLandActivity.class, intent).setup().get();

        // density 1: design units are scaled by 1/3
        assertBox(dialog.findViewById(R.id.webview_wrapper), 300, 200, 10, 20);
        ImageView bg = dialog.findViewById(R.id.bg);
        assertBox(bg, 320, 220, 1, 2);
        assertNotNull(bg.getDrawable());
        ImageView close = dialog.findViewById(R.id.btn_close);
        assertBox(close, 30, 30, 300, 0);
        assertNotNull(close.getDrawable());
        ViewGroup front = dialog.findViewById(R.id.front);
        assertEquals(1, front.getChildCount());
        assertBox(front.getChildAt(0), 100, 50, 0, 0);
        View frame = (View) front.getParent();
        // The front layer fills its parent frame exactly.
        assertEquals(asList(frame.getWidth(), frame.getHeight()), asList(front.getWidth(), front.getHeight()));

        WebView web = (WebView) dialog.getWebView();
        // Starting the dialog already ran webview_show with the url.
        assertEquals(js("webview_show", "{\"url\" : \"http://h5.test/dlg\"}"), shadowOf(web).getLastEvaluatedJavascript());
        // After about:blank, a layout at height 200 makes the dialog load its url again; the pad
        // test shows that a height of at most 100 does not.
        web.loadUrl("about:blank");
        layOut(web, 200);
        assertEquals("http://h5.test/dlg", shadowOf(web).getLastLoadedUrl());

        // With mask_close true, the close button and the dialog area each send a close while the
        // background click sends nothing, so two entries are expected.
        close.performClick();
        dialog.findViewById(R.id.dialog).performClick();
        bg.performClick();
        assertEquals(asList("/g/close d1", "/g/close d1"), sent());
    }

    @Test
    public void padModeNineSliceAndShortContent() {
        // bg9p names a nine-patch background, and the plain bg image does not exist.
        String extra = "{\"bg9p\":{\"img\":\"bg.png\",\"width\":1080,\"height\":270},\"bg\":{\"img\":\"none.png\"}}";
        WebDialogFrameActivity.open(host.getApplication(), "http://h5.test/pad", 1080, 270, true, null, extra);
        Intent intent = shadowOf(host.getApplication()).getNextStartedActivity();
        // Opened from the application context, the intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        WebDialogSYSLandActivity dialog = Robolectric.buildActivity(WebDialogSYSLandActivity.class, intent).setup().get();

        // Pad mode scales the design width to 80% of the screen's y size: ratio = y * 0.8 / 1080,
        // so the 1080 by 270 page becomes y * 0.8 wide and a quarter of that high.
        float ratio = DisplayUtils.getScreenSize(dialog).y * 0.8f / 1080;
        int height = (int) (270 * ratio);
        assertBox(dialog.findViewById(R.id.webview_wrapper), (int) (1080 * ratio), height, 0, 0);
        assertTrue(dialog.findViewById(R.id.bg).getBackground() instanceof NinePatchDrawable);
        // No close entry hides the close button, and without mask_close the dialog area has no
        // click listener.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_close).getVisibility());
        assertFalse(dialog.findViewById(R.id.dialog).hasOnClickListeners());

        WebView web = (WebView) dialog.getWebView();
        web.loadUrl("about:blank");
        // The scaled height is at most 100, and a layout at that height leaves about:blank as the
        // last loaded page.
        assertTrue(height <= 100);
        layOut(web, height);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        // open refuses a null context and a null url by returning false.
        assertFalse(WebDialogFrameActivity.open(null, "http://h5.test/", 1, 1, false, null, null));
        assertFalse(WebDialogFrameActivity.open(host, null, 1, 1, false, null, null));
    }

    @Test
    public void x5DialogRunsOverTheTencentWebView() {
        // The intent is built by hand with the same extras that open would put in it.
        Intent intent = new Intent(host, WebDialogTBSLandActivity.class)
                .putExtra("param_url", "http://h5.test/x5dlg")
                .putExtra("param_w", 900).putExtra("param_h", 600)
                .putExtra("param_page_id", "d2")
                .putExtra("param_extra", "{\"mask_close\":true}");
        WebDialogTBSLandActivity dialog = Robolectric.buildActivity(WebDialogTBSLandActivity.class, intent).setup().get();
        com.tencent.smtt.sdk.WebView x5 = (com.tencent.smtt.sdk.WebView) dialog.getWebView();
        WebView web = (WebView) x5.getView();
        assertEquals("http://h5.test/x5dlg", shadowOf(web).getLastLoadedUrl());
        assertEquals(js("webview_show", "{\"url\" : \"http://h5.test/x5dlg\"}"), shadowOf(web).getLastEvaluatedJavascript());
        // The X5 dialog reports web mode 0; with no layout entries in extra, the 900 by 600 page
        // becomes 300 by 200 at the origin.
        assertEquals(0, dialog.getWebMode());
        assertBox(dialog.findViewById(R.id.webview_wrapper), 300, 200, 0, 0);
        // mask_close makes a click on the dialog area send the close for d2.
        dialog.findViewById(R.id.dialog).performClick();
        assertEquals(asList("/g/close d2"), sent());
    }
}
