package com.netease.bugo.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.netease.bugo.sdk.open.BugoConfig;

/**
 * What the SDK needs of the app: its context, the current activity and the configured screen
 * orientation (0 landscape, 1 portrait), from the config SdkCore.init was given.
 */
public class BugoSDK {
    private static final BugoSDK instance = new BugoSDK();
    private BugoConfig config = new BugoConfig(null, 0);

    public static BugoSDK getInstance() {
        return instance;
    }

    void setConfig(BugoConfig config) {
        this.config = config;
    }

    public BugoConfig getConfig() {
        return config;
    }

    /** The application context; null before init. */
    public Context getContext() {
        return config.getAppContext();
    }

    /** The activity resumed last, null once it is destroyed. */
    public Activity getActivity() {
        return SdkCore.currentActivity;
    }

    public int getScreenOrientation() {
        return config.getScreenOrientation();
    }
}
