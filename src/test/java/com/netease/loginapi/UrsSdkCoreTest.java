/*
 * Tests UrsSdkCore's init checks, the state init leaves behind even when it fails, and the
 * capability lifecycle that ends in destroy. Under Robolectric, init gets past its argument checks
 * but then fails with an UnsatisfiedLinkError cause, and initCore wraps that path for other tests
 * to reuse. destroy sets a static destroyed flag that makes getInstance throw, and even a later
 * failed init does not clear it. The @After method therefore resets the flag by reflection, or
 * every following test would be locked out.
 */
package com.netease.loginapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Log;

import com.netease.loginapi.expose.SDKInitException;
import com.netease.loginapi.util.SdkLogger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UrsSdkCoreTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Runs init as the app does; here it always ends in the native-module failure. */
    static SDKInitException initCore(UrsSdkCore core, Context context) {
        try {
            core.init(context, "game", "server-pk", "client-sk");
        } catch (SDKInitException e) {
            return e;
        }
        throw new AssertionError("init passed without the native module");
    }

    @After
    public void unlock() throws Exception {
        // A static field, hence set(null, ...); destroy leaves it true and only this reset clears
        // it.
        Field destroyed = UrsSdkCore.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        destroyed.set(null, false);
    }

    @Test
    public void initStoresProductAndKeysThenFailsOnTheNativeModule() {
        SDKInitException e = initCore(UrsSdkCore.getInstance(), app);

        // Even though init fails, the stored product, keys, logger and context are checked below,
        // so those are set before the failing step.
        assertTrue(e.getMessage(), e.getMessage().startsWith("Sdk init failed:"));
        assertTrue(e.getCause() instanceof UnsatisfiedLinkError);
        assertEquals("game", NEConfig.getProduct());
        assertEquals("server-pk", NEConfig.getURSServerPublicKey());
        assertEquals("client-sk", NEConfig.getURSClientPrivateKey());
        assertNotNull(SdkLogger.INSTANCE());
        assertSame(app, UrsSdkCore.getInstance().getContext());
    }

    @Test
    public void initRejectsMissingContextAndEmptyKeys() {
        // Each case fails validation with no cause. The message shows product and server key as
        // given, but always masks the client key as ***.
        assertInitFails(null, "game", "pk", "sk", "无法创建SDK[Context为空]");
        assertInitFails(app, "game", "", "sk",
                "无法创建SDK[关键参数为空 product:game, serverPubKey:, clientPrivateKey:***]");
        assertInitFails(app, null, "pk", "sk",
                "无法创建SDK[关键参数为空 product:null, serverPubKey:pk, clientPrivateKey:***]");
    }

    private static void assertInitFails(Context context, String product, String pk, String sk, String message) {
        try {
            // Uses a fresh instance rather than the singleton, so validation failures leave the
            // shared core untouched.
            new UrsSdkCore().init(context, product, pk, sk);
            fail();
        } catch (SDKInitException e) {
            assertEquals(message, e.getMessage());
            assertNull(e.getCause());
        }
    }

    @Test
    public void capabilitiesAreSetUpAndAllReleasedOnDestroy() {
        UrsSdkCore core = UrsSdkCore.getInstance();
        initCore(core, app);
        // Clears earlier logs so that only the version errors from these adds are counted.
        ShadowLog.clear();
        // Going by the log assertions, the running SDK version meets 2.0 but not 9.1, so only
        // "newer" logs an error. It is still registered.
        Capability failing = new Capability("failing", "2.0", true);
        Capability newer = new Capability("newer", "9.1", false);
        core.addCapability(failing);
        core.addCapability(newer);
        // A null capability is ignored without an exception.
        core.addCapability(null);

        assertSame(failing, core.<Capability>getCapability("failing"));
        assertSame(newer, core.<Capability>getCapability("newer"));
        // addCapability also calls setup with an env.
        assertNotNull(failing.env);
        assertFalse(logged("需要最低为2.0版本"));
        assertTrue(logged("newer 需要最低为9.1版本"));

        // Each capability is released exactly once, and failing's exception does not stop newer
        // from being released. The logger is cleared and getInstance starts throwing.
        core.destroy();
        assertEquals(1, failing.released);
        assertEquals(1, newer.released);
        assertNull(SdkLogger.INSTANCE());
        try {
            UrsSdkCore.getInstance();
            fail();
        } catch (RuntimeException expected) {
        }
        // A failed init does not unlock the core.
        initCore(new UrsSdkCore(), app);
        try {
            UrsSdkCore.getInstance();
            fail();
        } catch (RuntimeException expected) {
        }
    }

    /**
     * Counts only error-level entries under the "URSdk" tag.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("URSdk")) {
            if (item.type == Log.ERROR && item.msg.contains(text)) return true;
        }
        return false;
    }

    /**
     * Counts release calls and keeps the env from setup; it throws on release when failOnRelease
     * is set.
     */
    static class Capability implements URSdkCapability {
        final String name;
        final String minVersion;
        final boolean failOnRelease;
        URSdkEnv env;
        int released;

        Capability(String name, String minVersion, boolean failOnRelease) {
            this.name = name;
            this.minVersion = minVersion;
            this.failOnRelease = failOnRelease;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String requiredMinSdkVersion() {
            return minVersion;
        }

        @Override
        public void setup(URSdkEnv env) {
            this.env = env;
        }

        @Override
        public void release() throws URSCapabilityException {
            released++;
            if (failOnRelease) throw new URSCapabilityException("cannot release " + name);
        }
    }
}
