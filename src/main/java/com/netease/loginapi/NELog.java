/*
 * Wraps android.util.Log so that debug, info and error messages are written only while
 * NEConfig.SDK_DEBUG is true, and formats throwables as text.
 */
package com.netease.loginapi;

import android.content.Context;
import android.util.Log;

public class NELog {

    public static void d(String tag, String msg) {
        if (NEConfig.SDK_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (NEConfig.SDK_DEBUG) {
            Log.e(tag, msg);
        }
    }

    static Context getContext() {
        return UrsSdkCore.getInstance().getContext();
    }

    public static void i(String tag, String msg) {
        if (NEConfig.SDK_DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static String stackWriter(Throwable tr) {
        StringBuilder sb = new StringBuilder();
        // Produces the throwable's toString line followed by one line per stack frame, each ending
        // in a newline. A throwable with two frames gives three lines, and causes are not
        // included.
        sb.append(tr.toString()).append("\n");
        StackTraceElement[] stes = tr.getStackTrace();
        for (StackTraceElement ste : stes) {
            sb.append(ste.toString()).append("\n");
        }
        return sb.toString();
    }

}
