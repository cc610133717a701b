package com.netease.loginapi.util;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's error log: records each error under its code while started.
 */
public class SdkLogger {
    private static final String TAG = "URSdk";
    private static volatile SdkLogger instance;

    public static void initAndStart(Context context) {
        if (instance == null) {
            instance = new SdkLogger();
        }
    }

    /**
     * The running logger, or null when none is started.
     */
    public static SdkLogger INSTANCE() {
        return instance;
    }

    public static void e(Class<?> source, int code, String text) {
        if (instance != null) {
            Log.e(TAG, source.getSimpleName() + " [" + code + "] " + text);
        }
    }

    public void stop() {
        if (instance == this) {
            instance = null;
        }
    }
}
