package com.netease.bugo.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for the SDK's logs.
 */
public class DebugUtils {

    /** The time now, as hours to milliseconds (e.g. "13:05:09.042"). */
    public static String getTimeString() {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /** The app's launcher icon. */
    public static Drawable getAppIcon(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }
}
