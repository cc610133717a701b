/*
 * Declares general calls a Lua bridge class must provide, each returning an Object[]. The Async
 * methods take a LuaObject callback and a tag object.
 */
package com.netease.bugo.sdk.lua.interfaces;

import android.support.annotation.NonNull;

import org.keplerproject.luajava.LuaObject;

public interface ICommon {

    //-----------------------Common-----------------------------

    Object[] getStartInfo();

    Object[] shutdown();

    Object[] delayAsync(LuaObject callback, Object tag, long milliseconds);

    Object[] rate(String url);

    Object[] copyText(String text);

    Object[] pasteText();

    Object[] getPushToken();

    Object[] reportError(@NonNull String errorThrow);

    Object[] resourceIsExist(String path);

    /**
     * Requesting takes both a permission string and an int type, while isPermissionGranted checks
     * by type alone.
     */
    Object[] requestPermissionAsync(LuaObject callback, Object tag, String permission, int type, boolean isGuide);

    Object[] isPermissionGranted(int type);

}
