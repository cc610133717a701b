/*
 * Covers what AppActivity's startup sets up in the SDK. start() launches AppActivity with a "bi"
 * extra and idles the main looper so posted startup work finishes. After that the service is
 * bound, and BugoSdk holds the launch value, the foreground count and the registered callbacks.
 * Several tests drive the bound service's overlays: popup, toast, mask, count-down panel and
 * probation tip. Each checks what is added to or removed from the window, using Robolectric's
 * looper clock to pass durations. Other tests cover unbinding on destroy, callMethod answered by a
 * Lua handler, keep-screen-on and foreground counting across activities, and font loading
 * triggered by event -100.
 */
package com.netease.bugo.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cocos2dx.cpp.AppActivity;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.Callback;
import com.netease.bugo.sdk.IResultCallback;
import com.netease.bugo.sdk.MainService;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.ui.FontManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The app's side of the SDK: binding, calls, overlays and lifecycle, started as AppActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
    /** A Lua handler that answers each call at once with its path and params. */
    static final String ANSWER = "function h(path, json, cb) cb:onResult(0, nil, path .. ' ' .. json) end";
    /**
     * The shared singleton; setUp resets it before each test.
     */
    private final BugoSdk sdk = BugoSdk.getInstance();
    /**
     * Callbacks append here in arrival order, so assertions compare the whole list.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
    }

    private ActivityController<AppActivity> start() {
        // This extra is what ends up stored under KEY_LAUNCH_BI.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("bi", "launch-bi");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        // Binding and other startup work are posted to the main looper; idling runs them before
        // the test continues.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void bindsTheServiceAndHandsItTheAppsState() throws Exception {
        ActivityController<AppActivity> app = start();
        assertNotNull(sdk.getService());
        assertNotNull(sdk.getRemoteService());
        assertEquals("launch-bi", sdk.getObject(BugoSdk.KEY_LAUNCH_BI));
        // One activity has started, so the foreground count is 1.
        assertEquals(1, sdk.getObject(BugoSdk.KEY_FOREGROUND_COUNT));
        assertNull(sdk.getObject(BugoSdk.KEY_PUSH_TOKEN));

        SdkCore.registerCallback((code, error, data) -> results.add("main " + data));
        // The callback registered with code 7 is stored under KEY_CALLBACK followed by 7,
        // separately from the one registered without a code.
        SdkCore.registerCallbackWithCode(7, (code, error, data) -> results.add("7 " + data));
        ((IResultCallback) sdk.getObject(BugoSdk.KEY_CALLBACK)).onResult(0, null, "a");
        ((IResultCallback) sdk.getObject(BugoSdk.KEY_CALLBACK + 7)).onResult(0, null, "b");
        // Each stored callback reached only the listener registered for it.
        assertEquals("[main a, 7 b]", results.toString());

        SdkCore.stopService();
        // stopService clears the local service reference at once.
        assertNull(sdk.getService());

        // Destroying the init activity unbinds: calls reach the service no more.
        app.pause().stop().destroy();
        // Destroying the init activity released exactly one service connection.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        sdk.setLuaHandler(TestSdk.lua(ANSWER, "h"));
        SdkCore.callMethod("m", "{}", (code, error, data) -> results.add(data));
        // The Lua handler would answer at once, but after unbinding the call does not reach it, so
        // results stays at 2.
        assertEquals(2, results.size());

        // After the service disconnected, destroying the init activity unbinds nothing.
        ActivityController<AppActivity> again = start();
        List<ServiceConnection> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        // Simulates the system dropping the newest connection before the activity is destroyed.
        bound.get(bound.size() - 1).onServiceDisconnected(null);
        again.pause().stop().destroy();
        // The count is still 1: the disconnected binding was not unbound again.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void initFromANonActivityThrows() {
        try {
            // Init is given the application, not an activity, which must throw with this exact
            // message.
            SdkCore.init(new BugoConfig(RuntimeEnvironment.getApplication(), 0), null);
            fail();
        } catch (RuntimeException e) {
            assertEquals("not init from activity", e.getMessage());
        }
    }

    @Test
    public void callMethodReachesLuaAndItsAnswerTheGame() throws Exception {
        // The handler is set before start, so it is in place for the first call.
        sdk.setLuaHandler(TestSdk.lua(ANSWER, "h"));
        start();
        SdkCore.callMethod("/user/info", "{\"id\":1}", (code, error, data) -> results.add(code + " " + data));
        // ANSWER echoes path and params with code 0, giving "0 /user/info {"id":1}".
        assertEquals("[0 /user/info {\"id\":1}]", results.toString());

        // The channel SDK: the push token listener at init and checkUpdate both get its 1002.
        assertTrue(ShadowLog.getLogsForTag("point").stream().anyMatch(log -> log.msg.startsWith("code=1002,")));
        // The call goes through the remote interface, the same route another process would use.
        sdk.getRemoteService().callMethod("checkUpdate", null, new IResultCallback.Stub() {
            @Override
            public void onResult(int code, String error, String data) {
                results.add(code + " " + data);
            }
        });
        // The default channel answers checkUpdate with code 1002 and null data, recorded as the
        // second entry.
        assertEquals("1002 null", results.get(1));
    }

    private View decorChild(Activity activity, int index) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // A negative index counts from the end, so -1 gives the decor view's last child.
        return decor.getChildAt(index < 0 ? decor.getChildCount() + index : index);
    }

    @Test
    public void popupShowsAtTheBottomAndReportsClickAndDismiss() throws Exception {
        AppActivity activity = start().get();
        MainService overlays = sdk.getService();
        Callback.Stub first = new Callback.Stub() {
            @Override
            public void onEvent(String event) {
                results.add("first " + event);
            }
        };
        // The 60000 ms duration keeps this popup up for the whole test unless it is clicked.
        overlays.showPopup(first, "t", "Saved", "Undo", 60000);
        shadowOf(Looper.getMainLooper()).idle();
        View bar = decorChild(activity, -1);
        assertEquals("Saved", ((TextView) bar.findViewById(R.id.snack_content)).getText().toString());
        // The click dismisses the popup and reports "click" then "dismiss" to its callback.
        bar.findViewById(R.id.snack_btn).performClick();

        overlays.showPopup(new Callback.Stub() {
            @Override
            public void onEvent(String event) {
                results.add("second " + event);
            }
        }, "t", "Later", "OK", 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[first click, first dismiss]", results.toString());
        // The dismissed popup's view is detached from the decor view.
        assertEquals(null, bar.getParent());
        // The second popup has a 100 ms duration and dismisses itself, so the test waits for its
        // "dismiss".
        TestSdk.waitAndIdle(() -> results.size() == 3);
        assertEquals("[first click, first dismiss, second dismiss]", results.toString());
    }

    private static List<View> windowViews(Activity activity) {
        // Robolectric's shadow window manager lists every view added to the activity's window.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    @Test
    public void toastShowsItsIconUntilItsDurationEnds() throws Exception {
        AppActivity activity = start().get();
        // The count before the toast, so the wait below can tell when the toast view is added.
        int shown = windowViews(activity).size();
        sdk.getService().showToast("Wrong answer", 2, 1500);
        TestSdk.waitAndIdle(() -> windowViews(activity).size() > shown);
        List<View> views = windowViews(activity);
        View toast = views.get(views.size() - 1);
        assertEquals("Wrong answer", ((TextView) toast.findViewById(R.id.textView1)).getText().toString());
        // The icon view is visible for this toast's type argument.
        assertEquals(View.VISIBLE, toast.findViewById(R.id.imageView1).getVisibility());

        // A newer toast replaces it and stays for its own duration, past the end of the first's.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        sdk.getService().showToast("Right answer", 3, 1500);
        // A new toast removes the one still showing instead of stacking on it.
        TestSdk.waitAndIdle(() -> !windowViews(activity).contains(toast));
        views = windowViews(activity);
        View newer = views.get(views.size() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // 1500 ms have passed since the first toast but only 500 since the newer one, so the newer
        // one is still shown.
        assertTrue(windowViews(activity).contains(newer));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        // Now 1500 ms have passed since the newer toast, so its own duration has ended and it is
        // removed.
        assertTrue(!windowViews(activity).contains(newer));
    }

    private static boolean masked(Activity activity) {
        // The mask view is found by tag, wherever it sits in the decor view.
        return activity.getWindow().getDecorView().findViewWithTag("bugo_mask") != null;
    }

    @Test
    public void maskCoversEveryStartedActivityAndLaterOnes() throws Exception {
        AppActivity app = start().get();
        sdk.getService().setMaskEnabled(true, 0);
        // The mask is added asynchronously, so the test waits until it is there.
        TestSdk.waitAndIdle(() -> masked(app));
        assertTrue(masked(app));
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        // An activity created after the mask was enabled is covered too.
        assertTrue(masked(settings));

        sdk.getService().setMaskEnabled(false, 0);
        // Disabling removes the mask from every activity that has one.
        TestSdk.waitAndIdle(() -> !masked(app) && !masked(settings));
        assertTrue(!masked(app) && !masked(settings));
    }

    @Test
    public void lifecycleKeepsTheScreenOnAndReportsTheForegroundCount() {
        ActivityController<AppActivity> app = start();
        int flags = app.get().getWindow().getAttributes().flags;
        // Startup turns on keep-screen-on for AppActivity's window.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ActivityController<Activity> settings = Robolectric.buildActivity(Activity.class).setup();
        app.pause().stop();
        // The settings activity is still started, so stopping AppActivity drops the count to 1,
        // not 0.
        assertEquals(1, sdk.getObject(BugoSdk.KEY_FOREGROUND_COUNT));
        settings.pause().stop();
        // Both activities stopped gives 0.
        assertEquals(0, sdk.getObject(BugoSdk.KEY_FOREGROUND_COUNT));
        settings.start().resume();
        // Starting one activity again raises the count to 1.
        assertEquals(1, sdk.getObject(BugoSdk.KEY_FOREGROUND_COUNT));
        settings.pause().stop().destroy();
        // After destroy, the window's keep-screen-on flag is off.
        assertEquals(0, settings.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void countDownAndProbationTipShowTitleAndDetailUntilClosed() throws Exception {
        AppActivity activity = start().get();
        // The decor child count before the overlays, so the new panels can be found by index.
        int before = ((ViewGroup) activity.getWindow().getDecorView()).getChildCount();
        sdk.getService().showCountDown("{\"title\":\"Trial\",\"detail\":\"10:00\"}");
        sdk.getService().showProbationTip("{\"title\":\"Tip\",\"detail\":\"5 min\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The count-down panel is added first and the tip second, right after the existing
        // children.
        View panel = decorChild(activity, before);
        View notice = decorChild(activity, before + 1);
        assertEquals("Trial", ((TextView) panel.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("10:00", ((TextView) panel.findViewById(R.id.tv_time)).getText().toString());
        // The tip's detail text goes in its tv_time view, as the count-down's does.
        assertEquals("5 min", ((TextView) notice.findViewById(R.id.tv_time)).getText().toString());
        // The title's container takes less than half the panel's height.
        assertTrue(((View) panel.findViewById(R.id.tv_desc).getParent()).getHeight() < panel.getHeight() / 2);

        sdk.getService().closeCountDown();
        sdk.getService().closeProbationTip();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing both removes exactly the two added views.
        assertEquals(before, ((ViewGroup) activity.getWindow().getDecorView()).getChildCount());
    }

    @Test
    public void eventMinus100LoadsTheFontOthersGoToTheGame() throws Exception {
        AppActivity activity = start().get();
        // A temporary root holding fnt/fzltyjt_zc.ttf, the path the font event loads from.
        File root = Files.createTempDirectory("bugo").toFile();
        new File(root, "fnt").mkdirs();
        Files.copy(Paths.get(machineFont()), new File(root, "fnt/fzltyjt_zc.ttf").toPath());

        Typeface standard = new TextView(activity).getTypeface();
        // A root without the font file leaves text views on the default typeface.
        sdk.getService().onEvent(-100, root + "/missing");
        TextView before = new TextView(activity);
        FontManager.getInstance().applyFont(before);
        assertEquals(standard, before.getTypeface());

        // With the font present, newly styled text views get a different typeface.
        sdk.getService().onEvent(-100, root.getPath());
        TextView after = new TextView(activity);
        FontManager.getInstance().applyFont(after);
        assertNotEquals(standard, after.getTypeface());

        // Any other event code goes on to the game, which logs it under the AppActivity tag.
        sdk.getService().onEvent(5, "hello");
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppActivity")) {
            logs.add(item.msg);
        }
        assertTrue(logs.contains("bugo event 5: hello"));
        // Event -100 is handled by the SDK and never reaches the game's log.
        assertTrue(logs.stream().noneMatch(msg -> msg.startsWith("bugo event -100")));
    }

    /** A TrueType font this machine has. */
    static String machineFont() throws Exception {
        // Walks the system font folder; the stream is closed by try-with-resources.
        try (java.util.stream.Stream<java.nio.file.Path> fonts = Files.walk(Paths.get("/usr/share/fonts"))) {
            // get() throws when no .ttf file exists, so the font test needs at least one
            // installed.
            return fonts.filter(f -> f.toString().endsWith(".ttf")).findFirst().get().toString();
        }
    }
}
