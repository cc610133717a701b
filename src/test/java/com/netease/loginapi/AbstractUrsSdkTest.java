/*
 * Tests AbstractUrsSdk's static handler registry. Handlers registered through an instance receive
 * broadcastMessage calls as Messages on the main looper, which arrive only once the looper is
 * idled. Duplicate and null registrations are expected to be ignored and removed handlers skipped.
 * release drops both the handlers and any messages still queued.
 */
package com.netease.loginapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbstractUrsSdkTest {
    /**
     * An empty anonymous subclass, only to get an instance of the abstract class.
     */
    private final AbstractUrsSdk sdk = new AbstractUrsSdk() {
    };

    @After
    public void tearDown() {
        // The registry is static, so it is cleared after each test.
        AbstractUrsSdk.release();
    }

    @Test
    public void broadcastReachesEachRegisteredHandlerOnce() {
        Recorder a = new Recorder();
        Recorder b = new Recorder();
        Recorder removed = new Recorder();
        sdk.registerHandler(a);
        sdk.registerHandler(a);
        sdk.registerHandler(b);
        sdk.registerHandler(removed);
        // Each recorder expects exactly one entry, so a handler registered twice gets the message
        // once, and the null registration is skipped.
        sdk.registerHandler(null);
        sdk.removeHandler(removed);

        AbstractUrsSdk.broadcastMessage(106, 0, 7, "data");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("106,0,7,data"), a.messages);
        assertEquals(Collections.singletonList("106,0,7,data"), b.messages);
        assertEquals(Collections.emptyList(), removed.messages);
    }

    @Test
    public void releaseDropsPendingMessagesAndForgetsHandlers() {
        Recorder a = new Recorder();
        sdk.registerHandler(a);
        // Queued before release but never delivered, since release runs before the looper idles.
        AbstractUrsSdk.broadcastMessage(1, 2, 3, null);

        AbstractUrsSdk.release();
        AbstractUrsSdk.broadcastMessage(4, 5, 6, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.emptyList(), a.messages);
    }

    /** Records each message it gets as "what,arg1,arg2,obj". */
    static class Recorder extends Handler {
        final List<String> messages = new ArrayList<String>();

        Recorder() {
            // Bound to the main looper, so delivery waits for idle().
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what + "," + msg.arg1 + "," + msg.arg2 + "," + msg.obj);
        }
    }
}
