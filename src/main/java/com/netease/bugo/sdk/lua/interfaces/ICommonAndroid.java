/*
 * Declares the Android-only calls that CommonAndroid implements. Each returns an Object[] that
 * begins with a status code and a message, followed by any results.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

public interface ICommonAndroid {

    //-----------------------CommonAndroid-----------------------------

    Object[] channelUpdate();

    Object[] downloadStatus(long downloadId);

    Object[] getinstalledPackagesAsync(LuaObject callback, Object ctx);

    Object[] isChannelLink(String channelInfo);
    Object[] isPackageInstalled(String packageName);

    Object[] openApp(String appId, String packageName, String apkUrl, String apkMd5, String channelInfo);

    Object[] viewDownloads();

}
