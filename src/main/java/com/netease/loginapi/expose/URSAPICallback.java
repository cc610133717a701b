package com.netease.loginapi.expose;

/**
 * The caller's answer for one API request.
 */
public interface URSAPICallback {

    void onSuccess(URSAPI api, Object data, Object tag);

    void onError(URSAPI api, int type, int code, Object message, Object tag);
}
