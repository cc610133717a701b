/*
 * Exercises the channel SDK's helpers. Signing: SignUtils sorts the headers into "k=v&k=v" and
 * flattens the JSON body into sorted text. It appends the body text directly after the header text
 * and takes the HMAC-SHA1 of the result with the app key, Base64-encoded without line breaks. The
 * request test sends a real Volley POST to a local HTTP server, then recomputes the signature from
 * the headers and body that actually arrived. Further tests check server-URL choice by environment
 * property and manifest meta-data lookup. SDKActivity is shown to run an action inside itself,
 * pass the result on, and finish when the same intent arrives again.
 */
package com.netease.bugo.pointsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.netease.bugo.pointsdk.common.data.PropContainer;
import com.netease.bugo.pointsdk.common.enums.ConstProp;
import com.netease.bugo.pointsdk.common.interfaces.IActionWithActivity;
import com.netease.bugo.pointsdk.common.interfaces.IActivityResult;
import com.netease.bugo.pointsdk.common.utils.HmacSHA1Encryption;
import com.netease.bugo.pointsdk.common.utils.HttpUtils;
import com.netease.bugo.pointsdk.common.utils.SDKUtils;
import com.netease.bugo.pointsdk.common.utils.SignUtils;
import com.netease.bugo.pointsdk.common.utils.UrlUtils;
import com.netease.bugo.sdk.core.TestSdk;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilsTest {

    @Test
    public void signsSortedHeadersParamsAndBody() throws Exception {
        // RFC 2202, HMAC-SHA1 test case 2.
        StringBuilder hex = new StringBuilder();
        // encrypt returns the raw digest bytes; they are hex-encoded here to compare with a fixed
        // expected string.
        for (byte b : HmacSHA1Encryption.encrypt("what do ya want for nothing?", "Jefe")) {
            hex.append(String.format("%02x", b));
        }
        // A fixed expected digest pins the HMAC-SHA1 output independent of the signing code built
        // on it.
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", hex.toString());

        Map<String, String> headers = new HashMap<>();
        headers.put("b", "2");
        headers.put("B", "1");
        // Keys sort by character code, so "B" (66) comes before "b" (98); both are kept despite
        // differing only in case.
        assertEquals("B=1&b=2", SignUtils.genMapSortedString(headers));
        // A null map gives an empty string instead of throwing.
        assertEquals("", SignUtils.genMapSortedString(null));
        JSONObject body = new JSONObject("{\"b\":[1,{\"z\":true}],\"a\":{\"y\":1}}");
        // Keys sort at every level ("a" before "b"); a nested object becomes "y=1", and array
        // items join with commas, an object item flattening to "z=true".
        assertEquals("a=y=1&b=1,z=true", SignUtils.genJsonSortedString(body));
        // The signed text is header text followed by body text with no separator; the null second
        // argument adds nothing to it.
        assertEquals(android.util.Base64.encodeToString(
                        HmacSHA1Encryption.encrypt("B=1&b=2" + "a=y=1&b=1,z=true", "k"), android.util.Base64.NO_WRAP),
                SignUtils.getSignature(headers, null, body, "k"));
        // With no key, the signature is an empty string rather than an exception.
        assertEquals("", SignUtils.getSignature(headers, null, body, null));
    }

    @Test
    public void jsonRequestCarriesTheSignedHeaders() throws Exception {
        final AtomicReference<Map<String, String>> seen = new AtomicReference<>();
        final AtomicReference<String> seenBody = new AtomicReference<>();
        // Port 0 lets the system pick a free port; the request URL reads the real port back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/order", exchange -> {
            Map<String, String> got = new HashMap<>();
            // Only the four S- headers are captured; the signature check below uses exactly these.
            for (String name : new String[] {"S-App-Id", "S-Channel", "S-Version", "S-Sign"}) {
                got.put(name, exchange.getRequestHeaders().getFirst(name));
            }
            seen.set(got);
            // The body as received is kept so the signature can be recomputed from what was
            // actually sent.
            seenBody.set(read(exchange.getRequestBody()));
            byte[] answer = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The exact length is declared before the body is written, as the server API requires.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            PropContainer props = new PropContainer();
            props.setPropString(ConstProp.DDL_APP_ID, "app1");
            props.setPropString(ConstProp.POINT_CHANNEL, "base");
            // The app key set here is the HMAC key the request must sign with.
            props.setPropString(ConstProp.DDL_APP_KEY, "secret");
            props.setPropString(ConstProp.POINT_SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort());
            // A real Volley queue on the Robolectric application, so the request goes over an
            // actual socket.
            RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
            final AtomicReference<JSONObject> answer = new AtomicReference<>();
            JSONObject body = new JSONObject("{\"orderId\":\"o1\",\"price\":100}");
            // The null argument leaves no error listener; a failed request would leave answer
            // unset and the wait would not end.
            HttpUtils.json(props, queue, Request.Method.POST, UrlUtils.getServerUrl(props) + "/order", body,
                    new Response.Listener<JSONObject>() {
                        public void onResponse(JSONObject response) {
                            answer.set(response);
                        }
                    }, null);
            // Volley delivers responses on the main looper, so the test waits and idles until the
            // listener has run.
            TestSdk.waitAndIdle(() -> answer.get() != null);
            assertEquals(0, answer.get().getInt("code"));
            Map<String, String> headers = seen.get();
            assertEquals("app1", headers.get("S-App-Id"));
            assertEquals("base", headers.get("S-Channel"));
            // The version header is not among the properties set above; the SDK supplies it.
            assertEquals("0.0.1", headers.get("S-Version"));
            Map<String, String> signed = new HashMap<>(headers);
            signed.remove("S-Sign");
            // The signature is recomputed over the other three headers and the received body with
            // the same key, so S-Sign does not cover itself.
            assertEquals(SignUtils.getSignature(signed, null, new JSONObject(seenBody.get()), "secret"),
                    headers.get("S-Sign"));
            queue.stop();
        } finally {
            // Runs even when an assertion fails, so the server's port is always released.
            server.stop(0);
        }
    }

    @Test
    public void serverUrlFollowsTheEnvironment() {
        PropContainer props = new PropContainer();
        props.setPropString(ConstProp.POINT_ENV, ConstProp.POINT_ENV_PRODUCT);
        // The product environment constant selects the first server URL.
        assertEquals("https://api.example", UrlUtils.getServerUrl(props));
        props.setPropString(ConstProp.POINT_ENV, ConstProp.POINT_ENV_TEST);
        assertEquals("https://api-test.example:12345", UrlUtils.getServerUrl(props));
        props.setPropString(ConstProp.POINT_ENV, "other");
        // Any value other than the two environment constants selects the third URL.
        assertEquals("http://dev-server.example:6060", UrlUtils.getServerUrl(props));
    }

    @Test
    public void readsManifestMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("channel", "base");
        // Robolectric's mutable package info lets the test put manifest meta-data in place at
        // runtime.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        assertEquals("base", SDKUtils.getMetaData(app, "channel"));
        // A meta-data key that is absent gives null.
        assertNull(SDKUtils.getMetaData(app, "missing"));
    }

    @Test
    public void sdkActivityRunsTheActionAndPassesResultsOn() {
        final AtomicReference<Activity> ranWith = new AtomicReference<>();
        final AtomicReference<Integer> result = new AtomicReference<>();
        Application app = RuntimeEnvironment.getApplication();
        // Started from the application, not an activity, so the action and result callbacks run
        // inside SDKActivity.
        SDKActivity.startForActivityResult(app, new IActionWithActivity() {
            public void run(Activity activity) {
                ranWith.set(activity);
                // The action starts its own request with code 3, whose answer SDKActivity must
                // pass on.
                activity.startActivityForResult(new Intent("pick"), 3);
            }
        }, new IActivityResult() {
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                result.set(requestCode * 10 + resultCode);
            }
        });
        Intent started = shadowOf(app).getNextStartedActivity();
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Building the activity from the recorded intent runs the action during setup.
        ActivityController<SDKActivity> controller = Robolectric.buildActivity(SDKActivity.class, started).setup();
        assertSame(controller.get(), ranWith.get());
        shadowOf(controller.get()).receiveResult(new Intent("pick"), Activity.RESULT_OK, null);
        // Activity.RESULT_OK is -1, so the expected value is 3 * 10 + (-1) = 29.
        assertEquals(Integer.valueOf(3 * 10 + Activity.RESULT_OK), result.get());

        // The same id again: the action already ran, so the activity just finishes.
        SDKActivity again = Robolectric.buildActivity(SDKActivity.class, started).setup().get();
        // The id in the intent was already used, so the action does not run twice.
        assertTrue(again.isFinishing());
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Reads until read() returns 0 or -1, appending only the n bytes read each time.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
