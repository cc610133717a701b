package com.netease.bugo.sdk.share;

/**
 * Hears how one share ended.
 */
public interface ShareListener {
    void onSuccess(Object[] args);

    void onFailure(Object[] args);
}
