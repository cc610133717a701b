/*
 * Carries an SDK failure as an unchecked exception, so it can pass through call chains without
 * throws clauses. As an HttpMessage it also answers header lookups like a response does. Headers
 * are attached after construction and stay null until then.
 */
package com.netease.loginapi.expose;

import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpMessage;

import java.util.List;

/**
 * An SDK error: its type (which global error handler gets it), its code, an optional structured
 * error response, and the headers of the response it came with.
 */
public class URSException extends RuntimeException implements HttpMessage {
    /**
     * The type that ofRuntime uses, for failures that come with no structured response.
     */
    public static final int RUNTIME_EXCEPTION = 1;

    private final int type;
    private final int code;
    private final Object exposedErrorResponse;
    private List<Header> headers;

    public URSException(int type, int code, String message, Object exposedErrorResponse) {
        super(message);
        this.type = type;
        this.code = code;
        this.exposedErrorResponse = exposedErrorResponse;
    }

    public static URSException ofRuntime(int code, String message) {
        return new URSException(RUNTIME_EXCEPTION, code, message, null);
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public Object getExposedErrorResponse() {
        return exposedErrorResponse;
    }

    public void setHeaders(List<Header> headers) {
        this.headers = headers;
    }

    @Override
    public Header getFirstHeader(String name) {
        if (headers != null) {
            for (Header header : headers) {
                // Names compare without case, as HTTP header names do, and the first match in list
                // order wins.
                if (header.getName().equalsIgnoreCase(name)) return header;
            }
        }
        // Also returned when setHeaders was never called.
        return null;
    }
}
