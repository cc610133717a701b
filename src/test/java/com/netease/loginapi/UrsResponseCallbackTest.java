/*
 * Tests how UrsResponseCallback routes a finished request to the response hook, the global error
 * handlers, the broadcast handler and the calling URSAPICallback. Each test calls
 * callback.onSuccess or onError directly with an AsyncCommsBuilder that wraps the recording
 * caller, then idles the Robolectric main looper so posted deliveries run. The hooks all append to
 * the shared calls list, so one assertion checks both who was reached and in what order. The
 * registered Recorder collects the broadcasts separately. setUp initialises the core and registers
 * the recorder, and tearDown releases the SDK and clears global handlers 7 and 3 so no test leaks
 * into the next.
 */
package com.netease.loginapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.PretaskException;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.library.Exposed;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UrsResponseCallbackTest {
    /**
     * Gets an entry from handleResponse, from the caller and from every Recording error handler,
     * in the order they run.
     */
    private final List<String> calls = new ArrayList<String>();
    /**
     * The assertions below read each entry as comma-joined message fields: what, arg1, arg2, then
     * the payload.
     */
    private final AbstractUrsSdkTest.Recorder handler = new AbstractUrsSdkTest.Recorder();
    /**
     * This is the value handleResponse returns; the success test sets it to true and then false to
     * exercise both branches.
     */
    private boolean consume;
    /**
     * When handleResponse returns true, the first success call shows that neither the caller nor
     * the broadcast handler sees that response.
     */
    private final UrsResponseCallback callback = new UrsResponseCallback() {
        @Override
        public boolean handleResponse(Object response, URSAPIBuilder builder, int code, Object extra) {
            calls.add("handleResponse " + response);
            return consume;
        }
    };
    /**
     * data is "caller" here because Result.getExposedData(false) is what reaches the caller.
     */
    private final URSAPICallback caller = new URSAPICallback() {
        @Override
        public void onSuccess(URSAPI api, Object data, Object tag) {
            calls.add("onSuccess " + api + " " + data + " " + tag);
        }

        @Override
        public void onError(URSAPI api, int type, int code, Object message, Object tag) {
            calls.add("onError " + api + " " + type + " " + code + " " + message + " " + tag);
        }
    };
    /**
     * The false flag lets global error handlers intercept errors before the caller; the error test
     * compares this with a builder built with true.
     */
    private final URSHttp.AsyncCommsBuilder request = new URSHttp.AsyncCommsBuilder(new URSAPIBuilder(caller, "tag", false));

    @Before
    public void setUp() {
        // The init call always ends in SDKInitException here, and the exception is ignored.
        // Product, keys and context are stored before that failure, which is all these tests need.
        UrsSdkCoreTest.initCore(UrsSdkCore.getInstance(), RuntimeEnvironment.getApplication());
        // A throwaway anonymous subclass is only a way to reach registerHandler;
        // AbstractUrsSdk.release() in tearDown undoes the registration.
        new AbstractUrsSdk() {
        }.registerHandler(handler);
    }

    @After
    public void tearDown() {
        AbstractUrsSdk.release();
        // Global error handlers outlive a test, so both slots the error test fills are reset to
        // null.
        URSdk.setGlobalErrorHandler(7, null);
        URSdk.setGlobalErrorHandler(3, null);
    }

    @Test
    public void successGoesToHandleResponseOrToBroadcastAndCaller() {
        consume = true;
        // Consumed, so only the handleResponse entry results.
        callback.onSuccess(new Result(null), request, URSAPI.LOGIN.code, null);
        consume = false;
        // Not consumed, so the response goes on to the broadcast and the caller.
        callback.onSuccess(new Result(null), request, URSAPI.LOGIN.code, null);
        // The caller's onSuccess is delivered through the main looper; without idling, the list
        // would lack the "onSuccess" entry.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("handleResponse result", "handleResponse result",
                "onSuccess LOGIN caller tag"), calls);
        // what = the API's success message, arg2 = the merged code.
        assertEquals(Collections.singletonList("106,0," + URSAPI.LOGIN.code + ",broadcast"), handler.messages);
    }

    @Test
    public void errorGoesToHandler7ThenTheTypeHandlerThenTheCaller() {
        // Type 3, code 460, text message and no structured response.
        URSException ex = new URSException(3, 460, "bad password", null);
        // No global handlers are set yet, so the caller's onError is reached.
        callback.onError(ex, request, URSAPI.CHECK_TOKEN.code, null);

        // Handler 7 runs first and returns false, so type handler 3 is tried; it returns true, so
        // the caller is not reached.
        URSdk.setGlobalErrorHandler(7, new Recording("all", false));
        URSdk.setGlobalErrorHandler(3, new Recording("type3", true));
        callback.onError(ex, request, URSAPI.CHECK_TOKEN.code, null);

        // Now handler 7 returns true, which stops the chain before type handler 3 and the caller.
        URSdk.setGlobalErrorHandler(7, new Recording("all", true));
        callback.onError(ex, request, URSAPI.CHECK_TOKEN.code, null);

        // A caller that disallows interruption gets the error itself, with the structured response.
        URSException structured = new URSException(3, 461, "text", "response");
        // Tag "t2" with the true flag: handler 7 is still set to handle, yet it is skipped and the
        // caller receives the structured "response" instead of "text".
        callback.onError(structured, new URSHttp.AsyncCommsBuilder(new URSAPIBuilder(caller, "t2", true)),
                URSAPI.CHECK_TOKEN.code, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(
                "onError CHECK_TOKEN 3 460 bad password tag",
                "all CHECK_TOKEN 3 460 bad password",
                "type3 CHECK_TOKEN 3 460 bad password",
                "all CHECK_TOKEN 3 460 bad password",
                "onError CHECK_TOKEN 3 461 response t2"), calls);
        // what = the API's error message, arg1 = the error code; sent whatever handles it.
        String code = "," + URSAPI.CHECK_TOKEN.code + ",";
        // One broadcast per onError call, four in total, whether or not a handler consumed the
        // error.
        assertEquals(Arrays.asList("407,460" + code + "bad password", "407,460" + code + "bad password",
                "407,460" + code + "bad password", "407,461" + code + "response"), handler.messages);
    }

    @Test
    public void pretaskErrorUsesItsOwnApi() {
        // The PretaskException's own AUTH_WX is reported, with what 420, even though LOGIN is the
        // API passed in.
        callback.onError(new PretaskException(URSAPI.AUTH_WX, 3, 500, "no ticket"), request, URSAPI.LOGIN.code, null);
        // A builder wrapping null has no caller, so this error yields only the 406 broadcast under
        // LOGIN.
        callback.onError(new URSException(3, 501, "lost", null), new URSHttp.AsyncCommsBuilder(null), URSAPI.LOGIN.code, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("onError AUTH_WX 3 500 no ticket tag"), calls);
        assertEquals(Arrays.asList("420,500," + URSAPI.AUTH_WX.code + ",no ticket",
                "406,501," + URSAPI.LOGIN.code + ",lost"), handler.messages);
    }

    @Test
    public void deviceInfoIsUploadedForLoginAndTokenApis() throws Exception {
        final BlockingQueue<String> uploads = new LinkedBlockingQueue<String>();
        // Port 0 makes the server pick a free port. Each request's path and body are queued for
        // the assertions, and NEConfig's host is pointed here and restored in the finally block.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                uploads.add(exchange.getRequestURI().getPath() + " " + read(exchange.getRequestBody()));
                // Status 200 with length -1 means a reply with no body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        String host = NEConfig.HOST;
        NEConfig.setHost("http://127.0.0.1:" + server.getAddress().getPort());
        try {
            String header = URSHttp.getLocalHeaderName("LH_DeviceInfo");
            // UNKNOWN is not a login or token API; the first upload is expected to carry dev 1
            // rather than this header's value.
            callback.onSuccess(new Result(new Header(header, "unknown-api")), request, URSAPI.UNKNOWN.code, null);
            URSException ex = new URSException(3, 460, "bad", null);
            // On an error, device info travels in the exception's headers rather than in a
            // response.
            ex.setHeaders(Collections.singletonList(new Header(header, "dev 1")));
            callback.onError(ex, request, URSAPI.MOBILE_LOGIN.code, null);
            callback.onSuccess(new Result(new Header(header, "dev 2")), request, URSAPI.CHECK_TOKEN.code, null);

            // Uploads are asynchronous, so poll waits up to ten seconds. The form body encodes the
            // space in "dev 1" as "+".
            assertEquals("/interfaces/yd/uploadDeviceInfo.do deviceInfo=dev+1", uploads.poll(10, TimeUnit.SECONDS));
            assertEquals("/interfaces/yd/uploadDeviceInfo.do deviceInfo=dev+2", uploads.poll(10, TimeUnit.SECONDS));
            // After the upload the header is expected to be gone from the exception.
            assertNull(ex.getFirstHeader(header));
        } finally {
            NEConfig.setHost(host);
            server.stop(0);
        }
    }

    /**
     * Copies until read returns zero or less, then decodes the bytes as UTF-8.
     */
    static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    /** A response that exposes "broadcast" to handlers and "caller" to the callback. */
    static class Result implements Exposed, HttpMessage {
        /**
         * Null means the response carries no headers at all.
         */
        private final Header header;

        Result(Header header) {
            this.header = header;
        }

        @Override
        public Object getExposedData(boolean broadcast) {
            return broadcast ? "broadcast" : "caller";
        }

        @Override
        public Header getFirstHeader(String name) {
            // Only a header whose name matches exactly is returned; any other name gives null.
            return header != null && header.getName().equals(name) ? header : null;
        }

        @Override
        public String toString() {
            return "result";
        }
    }

    /**
     * This is an inner, non-static class so it can append to the test's calls list. handles is
     * returned to the dispatcher: true stops later handlers and the caller.
     */
    class Recording implements URSErrorHandler {
        final String name;
        final boolean handles;

        Recording(String name, boolean handles) {
            this.name = name;
            this.handles = handles;
        }

        @Override
        public boolean handle(Context context, URSAPI api, int type, int code, Object message) {
            calls.add(name + " " + api + " " + type + " " + code + " " + message);
            return handles;
        }
    }
}
