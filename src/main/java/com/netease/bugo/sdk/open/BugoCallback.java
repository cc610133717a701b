package com.netease.bugo.sdk.open;

/**
 * The game's callback for an SDK call: code 0 with data on success, else the code and an error.
 */
public interface BugoCallback {
    void onResult(int code, String error, String data);
}
