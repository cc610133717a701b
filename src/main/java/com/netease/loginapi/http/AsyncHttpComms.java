package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSException;

/**
 * Asynchronous requests to the URS servers.
 */
public class AsyncHttpComms {

    /**
     * The answer to one request; code is the request's URSAPI code.
     */
    public interface AsyncCommsCallback {

        void onError(URSException ex, URSHttp.AsyncCommsBuilder builder, int code, Object extra);

        void onSuccess(Object response, URSHttp.AsyncCommsBuilder builder, int code, Object extra);
    }
}
