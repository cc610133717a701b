/*
 * Keeps one static, thread-safe map from string keys to bitmaps, which clearMemoryCache() empties
 * for every caller at once.
 */
package com.netease.loginapi.image;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's in-memory image cache.
 */
public class Image {
    private static final ConcurrentHashMap<String, Bitmap> memoryCache = new ConcurrentHashMap<String, Bitmap>();

    public static void clearMemoryCache() {
        memoryCache.clear();
    }
}
