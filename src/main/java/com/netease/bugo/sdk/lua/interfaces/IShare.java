/*
 * Declares the one share call Lua makes: a Lua callback and tag, then the link's fields.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * Sharing exposed to Lua.
 */
public interface IShare {

    Object[] shareLinkAsync(LuaObject callback, Object tag, String title, String desc, String link, String image, String extraJson);
}
