/*
 * Delegating callback that forwards at most one result to the callback it holds and then forgets
 * it, so repeated or late results are dropped. The delegate can be set at construction or later
 * through set.
 */
package com.netease.bugo.pointsdk.common.callbacks;

public class ApiCallbackWrapper implements ApiCallback {
    private ApiCallback mCallback;

    public ApiCallbackWrapper() {
    }

    public ApiCallbackWrapper(ApiCallback callback) {
        set(callback);
    }

    public void set(ApiCallback callback) {
        mCallback = callback;
    }

    /**
     * Detaching before a result arrives sends the pending result nowhere.
     */
    public void clear() {
        mCallback = null;
    }

    @Override
    public void onSuccess(String data) {
        if (null != mCallback) {
            mCallback.onSuccess(data);
            // Dropping the delegate after the first delivery makes the wrapper one-shot, so a
            // second onSuccess or onFailure is ignored.
            mCallback = null;
        }
    }

    @Override
    public void onFailure(String message, int code) {
        if (null != mCallback) {
            mCallback.onFailure(message, code);
            mCallback = null;
        }
    }
}
