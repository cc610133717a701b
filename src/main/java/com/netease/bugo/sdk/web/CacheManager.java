/*
 * Process-wide singleton that serves web resources from a local cache whose lookup lives in native
 * code. nativeCachePath maps a URL to a file path, and loadResource wraps that file in a response
 * object. init only forwards to the native setup.
 */
package com.netease.bugo.sdk.web;

import android.text.TextUtils;
import android.util.Log;

import com.netease.bugo.sdk.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class CacheManager {
    private CacheManager(){

    }

    private static volatile CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }

    private native void nativeInit();

    private native String nativeCachePath(String url);

    /**
     * Returns null when the native lookup gives no path, the path is not an existing regular file,
     * or its extension has no known MIME type. Otherwise it builds the result reflectively (see
     * below) and returns null if that throws.
     */
    public <T> T loadResource(String url, Class type) {
        String cachePath = nativeCachePath(url);
        if(TextUtils.isEmpty(cachePath)) {
            return null;
        }
        Log.e("bugo","cache:"+url + "=>" + cachePath);

        File file = new File(cachePath);
        if(!file.exists() || !file.isFile()) {
            return null;
        }

        String ext = FileUtils.getExtension(cachePath);
        if(ext == null) {
            return null;
        }
        String mime = FileUtils.getMimeType(ext);
        if(mime == null) {
            return null;
        }

        try {
            FileInputStream fis = new FileInputStream(file);
            // Any type with a (mime, encoding, InputStream) constructor works, e.g.
            // WebResourceResponse. The open stream is handed to the new object, and the encoding
            // is always UTF-8, even for binary files.
            return (T)type.getConstructor(String.class,String.class,InputStream.class).newInstance(mime, "UTF-8", fis);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void init() {
        nativeInit();
    }
}
