package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;

/**
 * A task that a request needed first failed; it names that task's API.
 */
public class PretaskException extends URSException {
    private final URSAPI api;

    public PretaskException(URSAPI api, int type, int code, String message) {
        super(type, code, message, null);
        this.api = api;
    }

    public URSAPI getAPI() {
        return api;
    }
}
