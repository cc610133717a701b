/*
 * Tests the overlays the Lua side opens on top of AppActivity: snackbars, the countdown and notice
 * panels, and toasts. setUp resets the SDK and compiles the Lua click handler before starting
 * AppActivity, then idles the main looper so posted start-up work runs. Overlays are added as the
 * decor view's last child, which lastOverlay reads. Each overlay registers with the shared
 * ViewManager under its tag, so closeView and sendEvent can reach it. Clicks are checked through
 * the list the Lua function appends to.
 */
package com.netease.bugo.sdk.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cocos2dx.cpp.AppActivity;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.core.TestSdk;
import com.netease.bugo.sdk.ui.ViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.keplerproject.luajava.LuaObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The overlays that the Lua side opens, with the app started as AppActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class LuaOverlaysTest {
    private final ViewManager views = BugoSdk.getInstance().getViewManager();
    private final List<Object> clicks = new ArrayList<>();
    /** The Lua callback: writes "click" into the list it is called with. */
    private LuaObject onClick;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
        // TestSdk.lua runs the chunk and returns its global f, so each performClick below calls
        // into Lua with the clicks list.
        onClick = TestSdk.lua("function f(list) list:add('click') end", "f");
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Works only while the overlay under test is the most recently added decor child.
     */
    private View lastOverlay() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return decor.getChildAt(decor.getChildCount() - 1);
    }

    @Test
    public void localSnackbarCallsLuaAndClosesFromTheViewManager() {
        // Arguments are the callback, its argument, the tag, text, button label, a duration of
        // 60000 and false for the local path; the bar is read at once, without idling.
        LuaSnackbar snackbar = new LuaSnackbar(onClick, clicks, "snack", "Saved", "Undo", 60000, false);
        View bar = lastOverlay();
        assertEquals("Saved", ((TextView) bar.findViewById(R.id.snack_content)).getText().toString());
        bar.findViewById(R.id.snack_btn).performClick();
        assertEquals("[click]", clicks.toString());

        // The constructor registers the snackbar under its tag, so closeView both detaches the bar
        // and drops the entry.
        assertSame(snackbar, views.getView("snack"));
        views.closeView("snack");
        assertNull(bar.getParent());
        assertNull(views.getView("snack"));
    }

    @Test
    public void remoteSnackbarGoesThroughTheServiceAndLeavesOnDismiss() throws Exception {
        // With true the bar goes through the service, so it only shows after the main looper
        // idles.
        new LuaSnackbar(onClick, clicks, "snack", "Hello", "OK", 150, true);
        idle();
        View bar = lastOverlay();
        assertEquals("Hello", ((TextView) bar.findViewById(R.id.snack_content)).getText().toString());
        bar.findViewById(R.id.snack_btn).performClick();
        assertEquals("[click]", clicks.toString());
        // With a duration of 150 the bar leaves on its own; this waits for it to be detached, then
        // checks that dismissal also cleared the tag.
        TestSdk.waitAndIdle(() -> bar.getParent() == null);
        assertNull(bar.getParent());
        assertNull(views.getView("snack"));
    }

    @Test
    public void bridgesShowThePanelAndNoticeUntilClosed() {
        // The count taken here lets the end check that closing both bridges removes every overlay
        // they added.
        int before = ((ViewGroup) activity.getWindow().getDecorView()).getChildCount();
        new ProbationBridge("countdown");
        // updateDisplay carries a JSON title and detail; the countdown panel shows the detail in
        // tv_time, and the notice shows the title in tv_desc.
        views.sendEvent("countdown", "updateDisplay", "{\"title\":\"Trial\",\"detail\":\"09:59\"}");
        idle();
        assertEquals("09:59", ((TextView) lastOverlay().findViewById(R.id.tv_time)).getText().toString());
        new NoticeBridge("notice");
        views.sendEvent("notice", "updateDisplay", "{\"title\":\"Tip\",\"detail\":\"Time is up\"}");
        idle();
        assertEquals("Tip", ((TextView) lastOverlay().findViewById(R.id.tv_desc)).getText().toString());

        views.closeView("countdown");
        views.closeView("notice");
        idle();
        assertEquals(before, ((ViewGroup) activity.getWindow().getDecorView()).getChildCount());
        assertNull(views.getView("countdown"));
        assertNull(views.getView("notice"));
    }

    /**
     * ShadowToast keeps the last toast shown, so each check reads the most recent one.
     */
    private static View latestToast() {
        return ShadowToast.getLatestToast().getView();
    }

    @Test
    public void toastsShowTheirText() {
        TopToast.create(activity, "Top news", Toast.LENGTH_SHORT).show();
        assertEquals("Top news", ((TextView) latestToast().findViewById(R.id.textView)).getText().toString());

        // The toast is checked right after setIconType, with no show call; type 3 gives the right
        // icon and type 9 hides the image view.
        ImageToast.makeText(activity, "Right", Toast.LENGTH_SHORT).setIconType(3);
        ImageView icon = latestToast().findViewById(R.id.imageView1);
        assertEquals(R.drawable.bugo_icon_96_right, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Right", ((TextView) latestToast().findViewById(R.id.textView1)).getText().toString());
        ImageToast.makeText(activity, "Plain", Toast.LENGTH_SHORT).setIconType(9);
        assertEquals(View.GONE, latestToast().findViewById(R.id.imageView1).getVisibility());

        // show(false) gives the plain greeting, while show(true) builds a Spanned whose first
        // ImageSpan, the VIP icon, starts at index 5.
        GreetingToast.makeText(activity, "Ann", Toast.LENGTH_SHORT).show(false);
        assertEquals("嗨，Ann 欢迎进入东东世界", ((TextView) latestToast().findViewById(R.id.textView)).getText().toString());
        GreetingToast.makeText(activity, "Ann", Toast.LENGTH_SHORT).show(true);
        CharSequence vip = ((TextView) latestToast().findViewById(R.id.textView)).getText();
        assertTrue(vip.toString().contains("Ann"));
        ImageSpan[] icons = ((Spanned) vip).getSpans(0, vip.length(), ImageSpan.class);
        assertEquals(5, ((Spanned) vip).getSpanStart(icons[0]));
        assertEquals(R.drawable.bugo_icon_96_vip, shadowOf(icons[0].getDrawable()).getCreatedFromResId());
    }
}
