/*
 * Declares sound calls: playSoundAsync takes a Lua callback, and stopSound takes an md5.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

public interface IMedia {

    //-----------------------Media-----------------------------

    Object[] playSoundAsync(LuaObject callback, Object tag, String url, String md5, int loop);

    Object[] stopSound(String md5);
}
