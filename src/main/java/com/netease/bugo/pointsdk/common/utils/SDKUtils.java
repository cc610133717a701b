/*
 * Reads a string from the application's manifest meta-data by key.
 */
package com.netease.bugo.pointsdk.common.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class SDKUtils {
    public static String getMetaData(Application app, String key) {
        String value = null;
        try {
            ApplicationInfo appInfo = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Returns null when the package lookup fails, after printing the stack trace. It also
            // returns null when the key is absent or holds a non-string value, since
            // Bundle.getString yields null in those cases.
            value = appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
}
