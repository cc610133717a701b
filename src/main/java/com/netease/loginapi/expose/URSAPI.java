/*
 * Names each API so a result code can be traced back to the call that made it. The constants take
 * their codes at class load from the INELoginAPI message pairs, and from looks a code up by
 * scanning them.
 */
package com.netease.loginapi.expose;

import com.netease.loginapi.INELoginAPI;
import com.netease.loginapi.util.CodeMerge;

/**
 * The SDK's APIs. Each code merges the API's success message (high half) and error message (low
 * half) from INELoginAPI; UNKNOWN has neither.
 */
public enum URSAPI {
    /**
     * Built from zero for both halves; it is also what from returns when nothing matches.
     */
    UNKNOWN(0, 0),
    SDK_INIT(INELoginAPI.HANDLER_REQUEST_INIT_APP_SUCCESS, INELoginAPI.HANDLER_REQUEST_INIT_APP_ERROR),
    CHECK_TOKEN(INELoginAPI.HANDLER_REQUEST_CHECK_TOKEN_SUCCESS, INELoginAPI.HANDLER_REQUEST_CHECK_TOKEN_ERROR),
    CHECK_MOBILE_TOKEN(INELoginAPI.MOBILE_VERTIFY_TOKEN_SUCCESS, INELoginAPI.MOBILE_VERTIFY_TOKEN_ERROR),
    LOGIN(INELoginAPI.HANDLER_REQUEST_URS_LOGIN_SUCCESS, INELoginAPI.HANDLER_REQUEST_URS_LOGIN_ERROR),
    MOBILE_LOGIN(INELoginAPI.MOBILE_LOGIN_SUCCESS, INELoginAPI.MOBILE_LOGIN_ERROR),
    AUTH_ALIPAY(INELoginAPI.AUTH_ALIPAY_SUCCESS, INELoginAPI.AUTH_ALIPAY_ERROR),
    AUTH_ALIPY_V2(INELoginAPI.AUTH_ALIPAY_V2_SUCCESS, INELoginAPI.AUTH_ALIPAY_V2_ERROR),
    AUTH_QQ(INELoginAPI.AUTH_QQ_SUCCESS, INELoginAPI.AUTH_QQ_ERROR),
    AUTH_QQ_UNIONID(INELoginAPI.AUTH_QQ_UNIONID_SUCCESS, INELoginAPI.AUTH_QQ_UNIONID_ERROR),
    AUTH_SINA_WEIBO(INELoginAPI.AUTH_SINAWB_SUCCESS, INELoginAPI.AUTH_SINAWB_ERROR),
    AUTH_WX(INELoginAPI.AUTH_WX_SUCCESS, INELoginAPI.AUTH_WX_ERROR);

    public final int code;

    URSAPI(int successCode, int errorCode) {
        this.code = CodeMerge.merge(successCode, errorCode);
    }

    /**
     * The API with this code, or UNKNOWN.
     */
    public static URSAPI from(int code) {
        for (URSAPI api : values()) {
            // A linear scan in declaration order, so if two constants shared a code, the one
            // declared first would win.
            if (api.code == code) return api;
        }
        // Any code that no listed pair produces ends here rather than throwing.
        return UNKNOWN;
    }
}
