/*
 * Checks two paths through the channel SDK. The first is PointSDK's default singleton, which fails
 * every operation and keeps no properties. The second is a BasePointSDK subclass handed a fake
 * IPointSDKImpl, which parses call() parameters and routes them to the implementation's methods.
 * Results records each callback in arrival order, so one toString comparison checks both the
 * outcomes and their sequence. Channel echoes its inputs back as success data, which shows which
 * implementation method ran and with which parsed values. Other tests cover exit() dropping the
 * implementation, type conversion in the property store, PayParams' defaults and
 * ApiCallbackWrapper's single delivery.
 */
package com.netease.bugo.pointsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import com.netease.bugo.pointsdk.common.BasePointSDK;
import com.netease.bugo.pointsdk.common.callbacks.ApiCallback;
import com.netease.bugo.pointsdk.common.callbacks.ApiCallbackWrapper;
import com.netease.bugo.pointsdk.common.data.PayParams;
import com.netease.bugo.pointsdk.common.interfaces.IPointSDKImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The default channel and the routing of BasePointSDK to the implementation its caller sets. */
@RunWith(RobolectricTestRunner.class)
public class PointSDKTest {
    /** Records each callback result as "ok:data" or "fail:code". */
    static class Results implements ApiCallback {
        /**
         * Entries keep callback order; the assertions compare this list's toString directly.
         */
        final List<String> got = new ArrayList<>();

        public void onSuccess(String data) {
            got.add("ok:" + data);
        }

        public void onFailure(String message, int code) {
            // Only the code is kept, so the assertions do not depend on message wording.
            got.add("fail:" + code);
        }
    }

    /** A channel implementation handed in by the caller, as a real channel would be. */
    static class Channel implements IPointSDKImpl {
        final List<String> calls = new ArrayList<>();

        /**
         * init and exit have no callback, so they are logged to calls for the exit test to
         * inspect.
         */
        public void init(Context context) { calls.add("init"); }
        public void login(int type, ApiCallback callback) { callback.onSuccess("login" + type); }
        public void logout(ApiCallback callback) { callback.onSuccess("logout"); }
        /**
         * Echoing orderId and price shows what call("pay") parsed out of its JSON.
         */
        public void pay(PayParams params, ApiCallback callback) { callback.onSuccess(params.orderId + "/" + params.price); }
        public void exit() { calls.add("exit"); }
        /**
         * The action and raw params are echoed unchanged, showing how unrouted actions reach the
         * implementation.
         */
        public void call(String action, Context context, String params, ApiCallback callback) { callback.onSuccess(action + params); }
        public boolean isLoggedIn() { return true; }
        public boolean payAfterLogin() { return true; }
        public String getChannelType() { return "test"; }
    }

    /**
     * Exists only to reach BasePointSDK's constructor that takes an implementation.
     */
    static class Routed extends BasePointSDK {
        Routed(IPointSDKImpl impl) {
            super(impl);
        }
    }

    @Test
    public void defaultChannelSupportsNothing() {
        PointSDK sdk = PointSDK.getInstance();
        Results results = new Results();
        sdk.logout(results);
        sdk.pay(new PayParams(), results);
        sdk.call("checkUpdate", null, "{}", results);
        // The results are checked right after the calls, so the default channel fails each one
        // synchronously, every time with code 1002.
        assertEquals("[fail:1002, fail:1002, fail:1002]", results.got.toString());
        assertEquals("base", sdk.getChannelType());
        assertFalse(sdk.isLoggedIn());
        sdk.setPropInt("a", 3);
        // The default channel drops properties: the value 3 that was just set reads back as 0.
        assertEquals(0, sdk.getPropInt("a"));
    }

    @Test
    public void callRoutesByMethodName() {
        Routed sdk = new Routed(new Channel());
        Results results = new Results();
        // loginType 2 is read from the JSON and passed to login, giving "login2".
        sdk.call("login", null, "{\"loginType\":2}", results);
        // Unparsable params do not fail login; the type falls back to 0, giving "login0".
        sdk.call("login", null, "not json", results);
        // logout is routed even with null params.
        sdk.call("logout", null, null, results);
        // price is given as the string "100" and still reaches PayParams as the number 100.
        sdk.call("pay", null, "{\"orderId\":\"o1\",\"price\":\"100\"}", results);
        // Unlike login, pay with broken JSON fails, with code 2002, and the implementation is not
        // called.
        sdk.call("pay", null, "{bad", results);
        // A name with no route goes to the implementation's call() with the action and raw params,
        // giving "share{}".
        sdk.call("share", null, "{}", results);
        assertEquals("[ok:login2, ok:login0, ok:logout, ok:o1/100, fail:2002, ok:share{}]",
                results.got.toString());
        assertTrue(sdk.payAfterLogin());
    }

    @Test
    public void exitDropsTheImplementation() {
        Channel channel = new Channel();
        Routed sdk = new Routed(channel);
        // exit() both forwards to the implementation's exit and clears the reference.
        sdk.exit();
        assertEquals("[exit]", channel.calls.toString());
        assertNull(sdk.getImpl());
        try {
            // Delegating methods do not check for a missing implementation, so they throw
            // NullPointerException after exit.
            sdk.isLoggedIn();
            fail("no implementation after exit");
        } catch (NullPointerException expected) {
        }
        // setImpl makes delegation work again on the same object.
        sdk.setImpl(channel);
        assertSame(channel, sdk.getImpl());
        assertEquals("test", sdk.getChannelType());
    }

    @Test
    public void propertiesLiveInTheContainer() {
        Routed sdk = new Routed(new Channel());
        sdk.setPropString("n", "12.9");
        sdk.setProp("o", 5);
        // "12.9" read as an int gives 12: the fraction is dropped, not rounded.
        assertEquals(12, sdk.getPropInt("n"));
        // A number stored through setProp reads back as its string form.
        assertEquals("5", sdk.getPropString("o"));
        sdk.setPropString("bad", "x");
        // A value that cannot be read as a number gives 0 instead of throwing.
        assertEquals(0, sdk.getPropInt("bad"));
        // A key never set reads as null, not as an empty string.
        assertNull(sdk.getPropString("missing"));
    }

    @Test
    public void payParamsReadsOptionalFields() throws JSONException {
        // Only the product fields are in the JSON; the absent orderId stays null and price stays
        // 0.
        PayParams params = new PayParams("{\"productId\":\"p\",\"productName\":\"n\"}");
        assertEquals("p", params.productId);
        assertEquals("n", params.productName);
        assertNull(params.orderId);
        assertEquals(0, params.price);
    }

    @Test
    public void wrapperDeliversOneResultAtMost() {
        Results results = new Results();
        ApiCallbackWrapper wrapper = new ApiCallbackWrapper(results);
        // The first result is delivered; the later onSuccess is dropped.
        wrapper.onFailure("x", 1000);
        wrapper.onSuccess("late");
        // Setting the target again does not re-arm delivery, and clear() removes the target, so
        // "cleared" reaches nobody.
        wrapper.set(results);
        wrapper.clear();
        wrapper.onSuccess("cleared");
        assertEquals("[fail:1000]", results.got.toString());
    }
}
