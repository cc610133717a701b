package com.netease.loginapi;

import android.content.Context;

/**
 * What a capability gets from the SDK at setup.
 */
public class URSdkEnv {
    private final Context context;

    public URSdkEnv(Context context) {
        this.context = context;
    }
}
