package com.netease.bugo.sdk.open;

import android.content.Context;

/**
 * What the game hands SdkCore.init: the activity it starts the SDK from, the screen orientation
 * the SDK's screens take (0 landscape, 1 portrait) and the device level (300 until set).
 */
public class BugoConfig {
    private Context context;
    private int screenOrientation;
    private int deviceLevel = 300;

    public BugoConfig(Context context, int screenOrientation) {
        this.context = context;
        this.screenOrientation = screenOrientation;
    }

    /** The context init was called from; SdkCore requires an activity. */
    public Context getContext() {
        return context;
    }

    public Context getAppContext() {
        return context == null ? null : context.getApplicationContext();
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public int getDeviceLevel() {
        return deviceLevel;
    }

    public void setDeviceLevel(int deviceLevel) {
        this.deviceLevel = deviceLevel;
    }
}
