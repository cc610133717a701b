package com.netease.loginapi.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private final List<String> requests = new ArrayList<String>();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        // Port 0 picks a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = read(exchange.getRequestBody());
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " [" + body + "]"
                        + " meta=" + exchange.getRequestHeaders().getFirst("yd-meta")
                        + " type=" + exchange.getRequestHeaders().getFirst("Content-Type")
                        + " version=" + exchange.getRequestHeaders().getFirst("yd-version"));
                if (exchange.getRequestURI().getPath().equals("/empty")) {
                    exchange.sendResponseHeaders(204, -1);
                    exchange.close();
                    return;
                }
                boolean missing = exchange.getRequestURI().getPath().equals("/missing");
                // Two-line bodies show how lines are joined: success text ends each line with
                // "\n", while error text drops the newlines, as in "no suchpage".
                byte[] answer = (missing ? "no such\npage" : "line 1\nline 2").getBytes("UTF-8");
                exchange.sendResponseHeaders(missing ? 404 : 200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getAndPostReachTheServer() {
        // Every request carries yd-version 2.2.2.
        assertEquals("line 1\nline 2\n", HttpUtils.get(base + "/a?q=1"));
        assertEquals("line 1\nline 2\n", HttpUtils.getWithMeta(base + "/b", "m1"));
        // post moves the query into the body, so /c?x=1&y=2 arrives as POST /c with body x=1&y=2.
        // The true flag sets the JSON content type.
        assertEquals("line 1\nline 2\n", HttpUtils.post(base + "/c?x=1&y=2", true));
        // With no query, postForm sends an empty body and no Content-Type.
        assertEquals("line 1\nline 2\n", HttpUtils.postForm(base + "/d"));

        assertEquals(Arrays.asList(
                "GET /a?q=1 [] meta=null type=null version=2.2.2",
                "GET /b [] meta=m1 type=null version=2.2.2",
                "POST /c [x=1&y=2] meta=null type=application/json;charset=UTF-8 version=2.2.2",
                "POST /d [] meta=null type=null version=2.2.2"), requests);
    }

    @Test
    public void non200ThrowsItsStatusAndNoServerGivesNull() {
        try {
            HttpUtils.postForm(base + "/missing?x=1");
            fail();
        } catch (HttpException e) {
            assertEquals(404, e.getCode());
            assertEquals("no suchpage", e.getErrorMessage());
        }
        // A status with no body still comes as its HttpException.
        try {
            HttpUtils.get(base + "/empty");
            fail();
        } catch (HttpException e) {
            // 204 is not 200, so even a body-less success status throws.
            assertEquals(204, e.getCode());
        }
        // With the server stopped, the connection failure comes back as null instead of an
        // exception.
        server.stop(0);
        assertNull(HttpUtils.get(base + "/a"));
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
