/*
 * Opens the share panel through the share manager's shareLinkAsync with a LuaHost callback and
 * checks button visibility, install checks, the intents sent and the channel number or 0 that the
 * callback receives. The share helper asserts that the call returned 0 and takes the panel
 * activity it started; install registers a fake package with Robolectric's package manager so that
 * an app counts as present. The WeChat test calls WXEntryActivity's response handler directly and
 * watches the timeline channel's listener.
 */
package com.netease.bugo.sdk.lua.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.netease.boogu.monsterday.wxapi.WXEntryActivity;
import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.share.ShareChannel;
import com.netease.bugo.sdk.share.ShareListener;
import com.netease.bugo.sdk.ui.activity.ShareLandActivity;
import com.netease.bugo.sdk.ui.activity.SharePortActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The share panel, opened as the Lua side opens it; the Lua callback gets the channel or 0. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private LuaHost host;

    /**
     * All calls share the same title, description, link and missing image path; only extra
     * changes, and orientation 1 in it gives the portrait panel while null gives the landscape
     * one.
     */
    private <T extends Activity> ActivityController<T> share(Class<T> type, String extra) {
        assertEquals(0, BugoSdk.getInstance().getShareManager().shareLinkAsync(host.rec, "s", "标题", "描述",
                "http://example.com/p", "/none.png", extra)[0]);
        return host.next(type);
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void shareLink() throws Exception {
        host = new LuaHost(false);
        // With a LuaHost built with false, the call answers -101 in its first slot; the usable
        // host is built right after.
        assertEquals(-101, BugoSdk.getInstance().getShareManager().shareLinkAsync(host.rec, "s", "t", "d", "l", "i", null)[0]);
        host = new LuaHost();

        Activity panel = share(SharePortActivity.class, "{\"orientation\":1,\"enableQQShare\":true}").get();
        // enableQQShare in extra shows the QQ button; without it the landscape panel below leaves
        // the button INVISIBLE.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ddl_share_qq).getVisibility());
        // Neither app is installed yet, so both buttons only toast a hint.
        panel.findViewById(R.id.ddl_share_wechat).performClick();
        assertEquals("请先安装微信应用", LuaHost.toast());
        panel.findViewById(R.id.ddl_share_qq).performClick();
        assertEquals("请先安装QQ应用", LuaHost.toast());
        // A tap on the panel itself gives no answer; a tap on the background dismisses the panel
        // and answers channel 0.
        panel.findViewById(R.id.ddl_share_panel).performClick();
        assertEquals("", host.take());
        panel.findViewById(R.id.ddl_backgroud).performClick();
        assertEquals("s 0", host.take());
        assertTrue(panel.isFinishing());

        install("com.tencent.mobileqq");
        ActivityController<ShareLandActivity> land = share(ShareLandActivity.class, null);
        assertEquals(View.INVISIBLE, land.get().findViewById(R.id.ddl_share_qq).getVisibility());
        // With QQ installed, the click sends ACTION_SEND to its package, with description and link
        // joined by a space, and answers channel 3 at once.
        land.get().findViewById(R.id.ddl_share_qq).performClick();
        Intent sent = shadowOf(land.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals("描述 http://example.com/p", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("s 3", host.take());
        // Coming back to the panel after a share only finishes it, with no second answer.
        land.pause().resume();
        assertTrue(land.get().isFinishing());
        assertEquals("", host.take());

        // Weibo is installed but takes no ACTION_SEND: the share fails, and returning answers 0.
        install("com.sina.weibo");
        // checkActivities makes startActivity fail when no activity takes the intent, which is how
        // the Weibo share fails here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        land = share(ShareLandActivity.class, null);
        land.get().findViewById(R.id.ddl_share_weibo).performClick();
        land.pause().resume();
        assertEquals("s 0", host.take());
    }

    @Test
    public void weChatAnswersTheChannelThatShared() throws Exception {
        // The host is built only for its SDK setup and is not used afterwards.
        new LuaHost();
        final List<String> answers = new ArrayList<>();
        ShareListener listener = new ShareListener() {
            @Override
            public void onSuccess(Object[] args) {
                answers.add("success");
            }

            @Override
            public void onFailure(Object[] args) {
                answers.add("failure " + args[0]);
            }
        };
        // Channel 2 is the channel whose listener the WeChat responses must reach.
        ShareChannel timeline = BugoSdk.getInstance().getShareManager().getChannel(2);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        timeline.setListener(listener);
        // A response answers the listener set at that moment and clears it, so the second onResp
        // reaches nobody; the default errCode gives success and the user-cancel code gives failure
        // with -2.
        entry.onResp(resp);
        entry.onResp(resp);
        timeline.setListener(listener);
        resp.errCode = SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        assertEquals("[success, failure -2]", answers.toString());
        assertNull(timeline.getListener());
        assertTrue(entry.isFinishing());
    }
}
