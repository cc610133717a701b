package com.netease.loginapi.util;

import android.text.TextUtils;

import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class Commons {

    /**
     * True when the array (which may be null) holds an element equal to item.
     */
    public static <T> boolean inArray(T item, T[] array) {
        if (array == null) return false;
        for (T t : array) {
            if (t == null ? item == null : t.equals(item)) return true;
        }
        return false;
    }

    /**
     * True when every value is non-empty.
     */
    public static boolean notEmpty(String... values) {
        for (String value : values) {
            if (TextUtils.isEmpty(value)) return false;
        }
        return true;
    }

    public static int asInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Resolves host to an ip address, or gives null when that fails or takes longer than
     * timeoutMs.
     */
    public static String getHostIP(final String host, int timeoutMs) {
        FutureTask<String> lookup = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return InetAddress.getByName(host).getHostAddress();
            }
        });
        Thread thread = new Thread(lookup, "URSDns");
        thread.setDaemon(true);
        thread.start();
        try {
            return lookup.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            lookup.cancel(true);
            return null;
        }
    }
}
