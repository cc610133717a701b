package com.netease.loginapi.util;

import android.content.Context;

/**
 * Loads the SDK's native modules.
 */
public class NativeLoader {

    /**
     * Loads lib{name}.so with the platform loader; throws UnsatisfiedLinkError when it is not
     * there.
     */
    public static void load(Context context, String name) {
        System.loadLibrary(name);
    }
}
