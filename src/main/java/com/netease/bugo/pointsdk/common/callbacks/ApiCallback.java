/*
 * Reports an operation's result: success data, or a failure message with an int code.
 */
package com.netease.bugo.pointsdk.common.callbacks;

public interface ApiCallback {
    void onSuccess(String data);
    void onFailure(String message, int code);
}
