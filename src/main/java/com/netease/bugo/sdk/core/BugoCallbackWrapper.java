/*
 * Wraps the game's BugoCallback as a binder callback, so that results from the service side can
 * reach the game.
 */
package com.netease.bugo.sdk.core;

import com.netease.bugo.sdk.IResultCallback;
import com.netease.bugo.sdk.open.BugoCallback;

/**
 * Carries the game's BugoCallback across the service binder.
 */
class BugoCallbackWrapper extends IResultCallback.Stub {
    private BugoCallback callback;

    BugoCallbackWrapper(BugoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(int code, String error, String data) {
        // A null callback drops the result.
        if (callback != null) {
            callback.onResult(code, error, data);
        }
    }
}
