package com.netease.loginapi.util;

import android.util.Log;

/**
 * Debug tracing, off until setLogLevel turns it on.
 */
public class Trace {
    private static final String TAG = "URSdk";
    private static volatile boolean enabled;
    private static volatile int level = 10;

    /**
     * @param debug whether p() writes to the log
     * @param level how many stack frames simpleStackTrace keeps
     */
    public static void setLogLevel(boolean debug, int level) {
        enabled = debug;
        Trace.level = level;
    }

    public static void p(Class<?> source, String format, Object... args) {
        if (enabled) {
            Log.d(TAG, source.getSimpleName() + ": " + (args.length == 0 ? format : String.format(format, args)));
        }
    }

    public static String simpleStackTrace(Throwable t) {
        StringBuilder sb = new StringBuilder(String.valueOf(t));
        StackTraceElement[] frames = t.getStackTrace();
        for (int i = 0; i < frames.length && i < level; i++) {
            sb.append("\n\tat ").append(frames[i]);
        }
        return sb.toString();
    }
}
