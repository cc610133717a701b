package com.netease.bugo.sdk.util;

import android.os.Build;

/**
 * Tells the device maker's ROM from the build's manufacturer and brand.
 */
public class RomUtil {

    public static boolean isXiaomi() {
        return is("xiaomi");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    /**
     * Eebbk (BBK education devices, 小天才).
     */
    public static boolean isEebbk() {
        return is("eebbk");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isHuawei() {
        return is("huawei");
    }

    private static boolean is(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }
}
