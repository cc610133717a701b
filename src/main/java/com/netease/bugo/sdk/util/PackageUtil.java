package com.netease.bugo.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Questions about the apps installed on the device.
 */
public class PackageUtil {

    /**
     * False for a null context or a package the package manager does not know.
     */
    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The package names of all installed apps; empty for a null context.
     */
    public static ArrayList<String> getInstalledPackages(Context context) {
        ArrayList<String> names = new ArrayList<>();
        if (context != null) {
            for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                names.add(info.packageName);
            }
        }
        return names;
    }
}
