/*
 * Drives the SDK's three full-screen activities the way the Lua side calls them, through a
 * LuaHost's ui object, and checks what each screen shows and what its callback receives. Each test
 * builds a fresh LuaHost, calls a show method, takes the started activity with host.next, acts on
 * it, and compares host.take() with the expected callback text. The video test fixes the playback
 * length through ShadowMediaPlayer. The update test feeds fake DownloadManager states through the
 * download helper. The vision-control test writes the image file that the screen then shows.
 */
package com.netease.bugo.sdk.lua.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.core.TestSdk;
import com.netease.bugo.sdk.ui.activity.UpdateLandActivity;
import com.netease.bugo.sdk.ui.activity.VideoLandActivity;
import com.netease.bugo.sdk.ui.activity.VisionControlLandActivity;
import com.netease.bugo.sdk.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The SDK's full-screen screens: video, app update, vision control. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Assigned anew at the start of each test, so no test sees another's host.
     */
    private LuaHost host;

    @Test
    public void videoReportsOnce() throws Exception {
        host = new LuaHost();
        // Every media source reports a 1000 ms length with no preparation delay, so idling 1100 ms
        // below is enough for playback to end and the screen to answer success.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        host.ui.showVideo(host.rec, "v", "vid", "bugo_test.mp4", 0);
        Activity video = host.next(VideoLandActivity.class).get();
        // With close type 0 the close image stays hidden; the type 1 call below makes it
        // clickable.
        assertEquals(View.GONE, video.findViewById(R.id.bugo_closeImage).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("v true success", host.take());
        assertTrue(video.isFinishing());

        // Close (type 1: the image), then back: one report.
        host.ui.showVideo(host.rec, "v", "vid", "bugo_test.mp4", 1);
        video = host.next(VideoLandActivity.class).get();
        // The close click and the back press both happen before take(), so a single "v false
        // close" shows that the second action is not reported again.
        video.findViewById(R.id.bugo_closeImage).performClick();
        video.onBackPressed();
        assertEquals("v false close", host.take());

        // A file that the assets don't hold.
        host.ui.showVideo(host.rec, "v", "vid", "none.mp4", 0);
        video = host.next(VideoLandActivity.class).get();
        // The missing asset fails to play, and the answer carries the player's two error codes
        // after the colon.
        assertEquals("v false mediaplayer error:1,-1004", host.take());
        assertTrue(video.isFinishing());

        host.ui.showVideo(host.rec, "v", "vid", "bugo_test.mp4", 0);
        // Backing out while the video plays gives the reason onBackPressed instead of close.
        host.next(VideoLandActivity.class).get().onBackPressed();
        assertEquals("v false onBackPressed", host.take());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The update's download as DownloadManager reports it, and what the button shows at a poll. */
    private static void download(Activity update, int status, long soFar, long total, String shown) throws Exception {
        // DownloadManager is Robolectric's shadow here; the loop keeps the highest request id,
        // taken as the update's latest download.
        DownloadManager manager = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        Cursor rows = manager.query(new DownloadManager.Query());
        long id = 0;
        while (rows.moveToNext()) {
            id = Math.max(id, rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        // The status and byte counts set on the shadow request are what the screen is expected to
        // show at its next poll.
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(((ShadowDownloadManager) Shadow.extract(manager)).getRequest(id));
        request.setStatus(status);
        request.setBytesSoFar(soFar);
        request.setTotalSize(total);
        // The wait ends once the button text equals the expected label; the assert after it
        // reports the mismatch if it never does.
        TestSdk.waitAndIdle(() -> shown.equals(text(update, R.id.ddl_update_btn_txt)));
        assertEquals(shown, text(update, R.id.ddl_update_btn_txt));
    }

    @Test
    public void appUpdate() throws Exception {
        host = new LuaHost();
        StringBuilder notes = new StringBuilder();
        // Forty lines overflow the notes area, which is why the fade mask starts out visible.
        for (int i = 1; i <= 40; i++) {
            notes.append("修复问题 ").append(i).append('\n');
        }
        host.ui.showAppUpdate(host.rec, "u", "up", notes.toString(), "http://example.com/game.apk", false);
        Activity update = host.next(UpdateLandActivity.class).get();
        assertEquals(notes.toString(), text(update, R.id.ddl_update_text));
        View mask = update.findViewById(R.id.ddl_update_mask);
        View scroll = update.findViewById(R.id.ddl_update_wrapper);
        assertEquals(View.VISIBLE, mask.getVisibility());
        // The notes area is capped at 96 dp converted by the display density, e.g. 96 px at
        // density 1.
        assertEquals(Math.round(96 * update.getResources().getDisplayMetrics().density), scroll.getLayoutParams().height);
        // Scrolling far past the end lands at the bottom, where the mask turns INVISIBLE rather
        // than GONE.
        scroll.scrollTo(0, 100000);
        assertEquals(View.INVISIBLE, mask.getVisibility());

        update.findViewById(R.id.ddl_update_btn).performClick();
        download(update, DownloadManager.STATUS_PENDING, 0, 0, "下载中 0%");
        // Progress is bytes so far over total: 512 of 2048 is 25%, and the background drawable's
        // level is that share of 10000, i.e. 2500.
        download(update, DownloadManager.STATUS_RUNNING, 512, 2048, "下载中 25%");
        assertEquals(2500, ((ImageView) update.findViewById(R.id.ddl_update_btn_bg)).getDrawable().getLevel());
        // While the total size is unknown, the bar stays empty.
        download(update, DownloadManager.STATUS_RUNNING, 512, 0, "下载中 0%");
        download(update, DownloadManager.STATUS_PAUSED, 1024, 2048, "下载暂停 50%");
        // A negative total is shown like an unknown one: 0% and drawable level 0.
        download(update, DownloadManager.STATUS_PAUSED, 1024, -1, "下载暂停 0%");
        assertEquals(0, ((ImageView) update.findViewById(R.id.ddl_update_btn_bg)).getDrawable().getLevel());
        // After a failure the button shows a retry label; the click after it is followed by a
        // successful state, and the helper works on the highest request id either way.
        download(update, DownloadManager.STATUS_FAILED, 1024, 2048, "下载失败，请点击重试");
        update.findViewById(R.id.ddl_update_btn).performClick();
        download(update, DownloadManager.STATUS_SUCCESSFUL, 2048, 2048, "下载中 100%");
        // Closing an optional update answers the callback with false and finishes the screen.
        update.findViewById(R.id.dialog_close_btn).performClick();
        assertEquals("u false", host.take());
        assertTrue(update.isFinishing());

        // With the last argument true the close button is GONE, the short notes leave the mask
        // INVISIBLE, and back neither finishes the screen nor calls back.
        host.ui.showAppUpdate(host.rec, "u", "up", "必须更新", "http://example.com/game.apk", true);
        update = host.next(UpdateLandActivity.class).get();
        assertEquals(View.GONE, update.findViewById(R.id.dialog_close_btn).getVisibility());
        assertEquals(View.INVISIBLE, update.findViewById(R.id.ddl_update_mask).getVisibility());
        update.onBackPressed();
        assertFalse(update.isFinishing());
        assertEquals("", host.take());
    }

    @Test
    public void visionControlClosesOnlyThroughTheViewManager() throws Exception {
        host = new LuaHost();
        // The screen reads its image from this path under the app's files directory; a 4x4 PNG is
        // enough to decode to a bitmap.
        File image = new File(host.game.getFilesDir(), "bugoData/gameContainer/visioncontrol_image.png");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.ui.showVisionControl("vc");
        Activity vision = host.next(VisionControlLandActivity.class).get();
        assertNotNull(((BitmapDrawable) ((ImageView) vision.findViewById(R.id.ddl_vc_image)).getDrawable()).getBitmap());
        // Back is ignored; only closeView with the screen's id finishes it, answering 0 in the
        // first slot.
        vision.onBackPressed();
        assertFalse(vision.isFinishing());
        assertEquals(0, host.ui.closeView("vc")[0]);
        assertTrue(vision.isFinishing());
    }
}
