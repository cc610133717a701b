/*
 * Runtime exception that carries an integer code, a message and an optional tag, so network,
 * encoding, JSON and library failures reach callers as one type. wrap picks a code from the
 * Throwable's class and checks the more specific classes first. rethrow throws whatever wrap
 * returns. setTag returns this, so a tag can be attached in the same expression that creates or
 * wraps the exception. toString prints the code, the message and, when set, the tag.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.util.json.JsonException;
import com.netease.urs.android.http.InvalidUrlException;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * http异常统一的抛出类
 */
@Deprecated
public class HttpException extends RuntimeException {
    /**
     * These codes (1000 to 1023) name failure kinds; readResponse in HttpUtils instead uses the
     * HTTP status as the code, so getCode can return values from either range.
     */
    public static final int ERROR_UNKNOWN = 1000;
    public static final int ERROR_INVALID_URL = 1001;
    public static final int ERROR_ENCODING = 1002;
    public static final int ERROR_RESERVED_1003 = 1003;
    //JSON异常
    public static final int ERROR_JSON = 1004;
    public static final int ERROR_HTTP = 1005;
    public static final int ERROR_LIBRARY = 1006;
    public static final int ERROR_LIBRARY_FAILURE = 1007;
    public static final int ERROR_TIMEOUT = 1010;
    public static final int ERROR_CONNECT = 1011;
    public static final int ERROR_RESERVED_1012 = 1012;
    public static final int ERROR_SOCKET = 1019;


    public static final int ERROR_RESERVED_1020 = 1020;
    public static final int ERROR_RESERVED_1021 = 1021;
    public static final int ERROR_RESERVED_1022 = 1022;
    public static final int ERROR_RESERVED_1023 = 1023;
    private static final int DEFAULT_ERROR_CODE = ERROR_UNKNOWN;
    private static final long serialVersionUID = -3473070155529137010L;

    private int code;
    /**
     * Kept separately because the Throwable constructor stores the cause's getMessage here, while
     * RuntimeException's own message for super(e) is the cause's toString.
     */
    private String message;

    private Object tag;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public HttpException(int code, Throwable e) {
        super(e);
        this.code = code;
        this.message = e.getMessage();
    }

    /**
     * 包装一场为HttpException，便于集中处理
     */
    public static HttpException wrap(Throwable e) {
        // Branch order decides the code: ConnectException is a SocketException, so it is tested
        // inside that branch and gets ERROR_CONNECT (1011) rather than ERROR_SOCKET (1019).
        if (e instanceof MalformedURLException || e instanceof InvalidUrlException) {
            return new HttpException(ERROR_INVALID_URL, e);
        } else if (e instanceof UnsupportedEncodingException) {
            return new HttpException(ERROR_ENCODING, e);
        } else if (e instanceof SocketException) {
            if (e instanceof ConnectException) {
                return new HttpException(ERROR_CONNECT, e);
            }
            return new HttpException(ERROR_SOCKET, e);
        } else if (e instanceof SocketTimeoutException) {
            return new HttpException(ERROR_TIMEOUT, e);
        } else if (e instanceof JsonException) {
            // JSON failures keep only the message text; the cause is not attached.
            return new HttpException(ERROR_JSON, e.getMessage());
        } else if (e instanceof com.netease.urs.android.http.ResponseException) {
            return new HttpException(ERROR_HTTP, e);
        } else if (e instanceof com.netease.loginapi.library.exception.LibraryException) {
            return new HttpException(ERROR_LIBRARY, e);
        } else if (e instanceof com.netease.loginapi.library.exception.CryptoException) {
            return new HttpException(ERROR_LIBRARY_FAILURE, e);
        } else if (e instanceof HttpException) {
            // An HttpException passed in comes back as the same instance, keeping its code and
            // tag.
            return (HttpException) e;
        } else {
            return new HttpException(DEFAULT_ERROR_CODE, e);
        }
    }

    /**
     * 将Throwable包装成HTTPEXception再抛出
     *
     * @param t 可为任意异常，包括未检查异常
     * @throws HttpException
     */
    public static void rethrow(Throwable t) throws HttpException {
        // Never returns normally, because the wrapped exception is always thrown.
        throw wrap(t);
    }

    /**
     * 状态码
     */
    public int getCode() {
        return code;
    }

    /**
     * 异常实例附加一个标记，这样便于调用处可以分辨异常是由那次调用出现的
     */
    public HttpException setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * 异常信息
     */
    @Deprecated
    public String getErrorMessage() {
        return message;
    }

    public Object getTag() {
        return tag;
    }

    public String toString() {
        // Code 1011, message "refused" and tag "login" print as [1011]:refused Tag:login.
        String error = "[" + getCode() + "]:" + message;
        if (tag != null) {
            error += " Tag:" + tag;
        }
        return error;
    }
}
