/*
 * Robolectric tests for SettingsActivity's music switch, reset confirmation, restore wait and
 * pause behaviour. ShadowSettingsActivity keeps static state (musicOn, resets, restores, closes)
 * that both the activity and the tests read, so @Before resets it along with TestSdk. AppActivity
 * is built before each SettingsActivity. Dialog clicks and broadcasts are completed by idling the
 * main looper, and log checks read the "AppActivity" tag.
 */
package highlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Switch;

import com.netease.boogu.monsterday.R;

import cocos2dx.cpp.AppActivity;

import com.netease.bugo.sdk.core.TestSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;

    @Before
    public void start() throws Exception {
        TestSdk.reset();
        ShadowSettingsActivity.reset();
        // The starting native state decides the switch's initial position, so false gives an
        // unchecked switch.
        ShadowSettingsActivity.musicOn = false;
        Robolectric.buildActivity(AppActivity.class).setup();
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void musicSwitchShowsAndFlipsTheNativeState() {
        Switch music = activity.findViewById(R.id.musicSwitch);
        assertFalse(music.isChecked());
        // Each toggle writes straight through to the native music flag.
        music.setChecked(true);
        assertTrue(ShadowSettingsActivity.musicOn);
        music.setChecked(false);
        assertFalse(ShadowSettingsActivity.musicOn);
    }

    @Test
    public void resetAsksFirst() {
        activity.findViewById(R.id.resetGame).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.ResetWarning), shadowOf(dialog).getMessage());
        // Cancelling the confirmation performs no reset.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowSettingsActivity.resets);

        activity.findViewById(R.id.resetGame).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the positive button resets. The request, the abort from the first round and the
        // approval are all logged.
        assertEquals(1, ShadowSettingsActivity.resets);
        assertTrue(logged("Game reset request") && logged("Game reset abort") && logged("Game reset approve"));
    }

    @Test
    public void restoreWaitsForRestoreComplete() throws Exception {
        activity.findViewById(R.id.restoreButton).performClick();
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertEquals(activity.getString(R.string.wait), shadowOf(waiting).getMessage());
        // The click starts one restore and shows a wait dialog with the "wait" text.
        assertEquals(1, ShadowSettingsActivity.restores);
        // Idling lets the restore completion reach the activity, which dismisses the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(waiting.isShowing());

        // A closed screen no longer listens.
        controller.pause().stop().destroy();
        // mReceivers is private, so reflection is the only way to confirm that destroy
        // unregistered the activity's receiver.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        assertFalse(((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(activity))).containsKey(activity.mMessageReceiver));
    }

    @Test
    public void everyPauseClosesTheSettings() {
        // Two pauses give two closes; the resume in between does not prevent the second one.
        controller.pause().resume().pause();
        assertEquals(2, ShadowSettingsActivity.closes);
    }

    /**
     * Matches any level of entry under "AppActivity" whose message contains the text.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppActivity")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
