package com.netease.bugo.sdk.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Screen measures in pixels.
 */
public class DisplayUtils {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The whole display, system bars included.
     */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }
}
