/*
 * Plain JUnit tests, with no Android runtime, for HttpException.wrap, which maps each kind of
 * throwable to an error code, and for AbstractApiResult equality. Most kinds keep the original
 * throwable as the cause, and a JsonException keeps only its message. An existing HttpException is
 * returned unchanged.
 */
package com.netease.loginapi.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.library.exception.CryptoException;
import com.netease.loginapi.library.exception.LibraryException;
import com.netease.loginapi.util.json.JsonException;
import com.netease.urs.android.http.InvalidUrlException;
import com.netease.urs.android.http.ResponseException;

import org.junit.Test;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class HttpExceptionTest {

    @Test
    public void wrapGivesEachKindItsCode() {
        // The socket subclasses still get their own codes: ConnectException and
        // SocketTimeoutException do not fall into ERROR_SOCKET.
        assertCode(HttpException.ERROR_INVALID_URL, new MalformedURLException("m"));
        assertCode(HttpException.ERROR_INVALID_URL, new InvalidUrlException("m"));
        assertCode(HttpException.ERROR_ENCODING, new UnsupportedEncodingException("m"));
        assertCode(HttpException.ERROR_CONNECT, new ConnectException("m"));
        assertCode(HttpException.ERROR_SOCKET, new SocketException("m"));
        assertCode(HttpException.ERROR_TIMEOUT, new SocketTimeoutException("m"));
        assertCode(HttpException.ERROR_HTTP, new ResponseException("m"));
        assertCode(HttpException.ERROR_LIBRARY, new LibraryException("m"));
        // A CryptoException counts as a library failure, separate from a plain LibraryException.
        assertCode(HttpException.ERROR_LIBRARY_FAILURE, new CryptoException(new IOException("m")));
        assertCode(HttpException.ERROR_UNKNOWN, new IllegalStateException("m"));

        // Unlike the other kinds, a JsonException keeps its message but not itself as the cause.
        HttpException json = HttpException.wrap(new JsonException("bad json"));
        assertEquals(HttpException.ERROR_JSON, json.getCode());
        assertEquals("bad json", json.getErrorMessage());
        assertNull(json.getCause());

        HttpException tagged = new HttpException(404, "gone").setTag("login");
        assertSame(tagged, HttpException.wrap(tagged));
        // toString is the code in brackets, a colon, the message, then " Tag:" and the tag.
        assertEquals("[404]:gone Tag:login", tagged.toString());
    }

    private static void assertCode(int code, Throwable e) {
        HttpException wrapped = HttpException.wrap(e);
        // The original's toString serves as the failure message, so a wrong mapping names the
        // exception kind.
        assertEquals(e.toString(), code, wrapped.getCode());
        assertSame(e, wrapped.getCause());
    }

    @Test
    public void resultsAreEqualByTheirApi() {
        Result login = new Result(URSAPI.LOGIN);
        Result none = new Result(null);
        // Results are equal when their APIs match. A null API is not equal even to the same
        // object, and a bare URSAPI is never equal to a result.
        assertTrue(login.equals(new Result(URSAPI.LOGIN)));
        assertFalse(login.equals(new Result(URSAPI.AUTH_WX)));
        assertFalse(login.equals(none));
        assertFalse(none.equals(none));
        assertFalse(login.equals(URSAPI.LOGIN));
    }

    /**
     * The smallest concrete result: getResult is null, so equality can only come from the API.
     */
    static class Result extends AbstractApiResult {
        private final URSAPI api;

        Result(URSAPI api) {
            this.api = api;
        }

        @Override
        public URSAPI getApi() {
            return api;
        }

        @Override
        public Object getResult() {
            return null;
        }
    }
}
