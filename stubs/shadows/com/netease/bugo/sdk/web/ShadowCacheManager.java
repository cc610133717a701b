/*
 * Stand-in for the bugo native library's half of CacheManager (nativeInit, nativeCachePath), which
 * is not in this project: a Robolectric shadow. The cache folder is "bugo" under the app's cache
 * dir; a url maps to the file at its host and path there (the query is left out), and its path is
 * answered only when that file exists.
 */
package com.netease.bugo.sdk.web;

import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(value = CacheManager.class, isInAndroidSdk = false)
public class ShadowCacheManager {

    public static File cacheDir() {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "bugo");
    }

    @Implementation
    protected void nativeInit() {
        cacheDir().mkdirs();
    }

    @Implementation
    protected String nativeCachePath(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null || uri.getPath() == null) {
            return null;
        }
        File file = new File(new File(cacheDir(), uri.getHost()), uri.getPath());
        return file.isFile() ? file.getAbsolutePath() : null;
    }
}
