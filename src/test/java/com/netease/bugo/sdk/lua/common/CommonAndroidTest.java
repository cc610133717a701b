/*
 * Tests the Java methods that the Lua side calls on CommonAndroid, each test building a LuaHost
 * that resets the SDK's statics, starts the game and records Lua callbacks. openApp walks
 * launching an installed app, a user download of a missing one, the Xiaomi market and Huawei paths
 * chosen by Robolectric's build manufacturer, and a lost network. queries covers package and
 * channel checks, the downloads view, the channel update log and the asynchronous package scan.
 * Results are read from the returned arrays, the game's started intents, the latest toast and
 * host.take().
 */
package com.netease.bugo.sdk.lua.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** CommonAndroid as the Lua side calls it. */
@RunWith(RobolectricTestRunner.class)
public class CommonAndroidTest {
    /**
     * JUnit builds a new test instance per test method, so each test gets its own CommonAndroid.
     */
    private final CommonAndroid common = new CommonAndroid();
    private LuaHost host;

    /** Installs an app whose activity takes action (and data of scheme, when given). */
    private static void install(String packageName, String action, String category, String scheme) {
        // Registers the activity and then its filter, so intents by action, category and (when
        // given) data scheme resolve to packageName/.Main.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * Pops the next intent the game started, or null when none is left, so each call consumes one
     * intent.
     */
    private Intent started() {
        return shadowOf(host.game).getNextStartedActivity();
    }

    /**
     * Extra JSON for openApp; %d sets channel_status, which the cases below fill with 0 or 1.
     */
    private static String openApp = "{\"channel_status\":%d,\"deep_link\":\"bugo://open\",\"wap_link\":\"http://example.com/w\"}";

    @Test
    public void openApp() throws Exception {
        // With no game activity started, openApp answers -101 in slot 0.
        host = new LuaHost(false);
        assertEquals(-101, common.openApp("a", "p", "u", "m", "{}")[0]);
        host = new LuaHost();
        install("com.example.game", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        // An installed launcher package is started directly, and the result array is [0, null, 0].
        assertEquals("[0, null, 0]", Arrays.toString(common.openApp("a", "com.example.game", null, null, null)));
        assertEquals("com.example.game", started().getComponent().getPackageName());

        // Not installed: a user download of the apk, once per url.
        Object[] first = common.openApp("a", "com.example.new", "http://example.com/new.apk", "md5", String.format(openApp, 0));
        // The first download records app, package, md5 and url on the dispatch handler.
        assertEquals("download_log a com.example.new md5 http://example.com/new.apk", host.take());
        // The same url again returns the same download id in slot 2 and records nothing, even with
        // unparsable JSON.
        assertEquals(first[2], common.openApp("a", "com.example.new", "http://example.com/new.apk", "md5", "bad json")[2]);
        assertEquals("", host.take());
        // The returned id is known to downloadStatus; an id never enqueued, such as 999, answers
        // false.
        assertEquals(true, common.downloadStatus((Long) first[2])[2]);
        assertEquals(false, common.downloadStatus(999)[2]);
        // An empty url with channel_status 1 and no market installed ends in a toast.
        common.openApp("a", "com.example.new", "", "md5", String.format(openApp, 1));
        assertEquals("敬请期待", LuaHost.toast());

        // A market on Xiaomi for channel apps.
        ShadowBuild.setManufacturer("Xiaomi");
        // With the manufacturer Xiaomi and a market app that views market: URIs, the same call
        // opens that market at details?id=<package> and records market_log.
        install("com.xiaomi.market", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market");
        common.openApp("a", "com.example.new", "", "md5", String.format(openApp, 1));
        Intent market = started();
        assertEquals("market://details?id=com.example.new", market.getDataString());
        assertEquals("com.xiaomi.market", market.getPackage());
        assertEquals("market_log a", host.take());

        // Huawei: the deep link, here falling back to the web link; user downloads wait for review.
        ShadowBuild.setManufacturer("HUAWEI");
        common.openApp("a", "com.example.new", "http://example.com/new.apk", "md5", String.format(openApp, 1));
        assertEquals("http://example.com/w", started().getDataString());
        common.openApp("a", "com.example.new", "http://example.com/new.apk", "md5", String.format(openApp, 0));
        assertEquals("华为市场审核中，敬请期待", LuaHost.toast());

        // With no active network, openApp stops at the network check: it toasts and starts
        // nothing.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        common.openApp("a", "com.example.new", "http://example.com/new.apk", "md5", "{}");
        assertEquals("当前网络异常，请检查后重试", LuaHost.toast());
        assertNull(started());
    }

    @Test
    public void queries() throws Exception {
        host = new LuaHost();
        // Slot 2 holds the boolean answer; an empty package name gives -1 in slot 0 instead.
        assertEquals(-1, common.isPackageInstalled("")[0]);
        assertEquals(true, common.isPackageInstalled("com.netease.boogu.monsterday")[2]);
        assertEquals(false, common.isPackageInstalled("com.example.none")[2]);

        // channel_status 1 alone is not a channel link; it becomes one only once the brand is vivo
        // and com.bbk.appstore is installed.
        assertEquals(false, common.isChannelLink("{\"channel_status\":1}")[2]);
        ShadowBuild.setBrand("vivo");
        assertEquals(false, common.isChannelLink("{\"channel_status\":1}")[2]);
        install("com.bbk.appstore", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        assertEquals(true, common.isChannelLink("{\"channel_status\":1}")[2]);
        assertEquals(false, common.isChannelLink("{}")[2]);
        // Brand EEBBK counts as a channel link even without channel_status.
        ShadowBuild.setBrand("EEBBK");
        assertEquals(true, common.isChannelLink("{}")[2]);

        // Nothing here handles the downloads view, so the call toasts its failure text.
        common.viewDownloads();
        assertEquals("呀，跳转失败了！", LuaHost.toast());

        assertEquals(0, common.channelUpdate()[0]);
        boolean reached = false;
        // ORs over every log item, so the message only has to appear somewhere in the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            reached |= item.msg.equals("PointSDK call,methodName = checkUpdate");
        }
        assertTrue(reached);

        // pk records its tag followed by the table's entries joined by commas.
        host.lua.LdoString("function pk(tag, t) log[#log + 1] = tag .. ' ' .. table.concat(t, ',') end");
        // The io thread's tasks are queued and run here in turn: the Lua state is not to be used by
        // two threads at once. The scan runs there, and its answer comes on the main thread.
        final List<Runnable> io = new ArrayList<>();
        // The executor only queues, so the test chooses when the scan runs.
        RxJavaPlugins.setIoSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return Schedulers.from(new Executor() {
                    @Override
                    public void execute(Runnable task) {
                        io.add(task);
                    }
                });
            }
        });
        try {
            // The call queues exactly one io task; running it records nothing until the main
            // looper idles and delivers the answer to pk.
            common.getinstalledPackagesAsync(host.lua.getLuaObject("pk"), "p");
            LuaHost.idle();
            assertEquals(1, io.size());
            io.get(0).run();
            assertEquals("", host.take());
            LuaHost.idle();
        } finally {
            // Resetting in finally keeps the replaced io scheduler from leaking into later tests.
            RxJavaPlugins.reset();
        }
        String packages = host.take();
        // The record is the tag "p" followed by the installed packages, which include the store
        // installed above.
        assertTrue(packages, packages.startsWith("p ") && packages.contains("com.bbk.appstore"));
    }
}
