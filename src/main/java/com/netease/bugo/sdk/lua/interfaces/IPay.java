/*
 * Declares two asynchronous payment calls, each taking a Lua callback, a context object and
 * payment data.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

public interface IPay {

    Object[] channelPayAsync(LuaObject callback, Object ctx, String payData);
    Object[] AliPayAsync(LuaObject callback, Object ctx, String payData);

}
