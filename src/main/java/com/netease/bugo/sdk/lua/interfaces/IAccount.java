/*
 * Declares the account calls a Lua bridge class must provide, each returning an Object[]. The
 * Async methods take a LuaObject callback plus an extra object, named tag in one method and ctx in
 * the others.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

public interface IAccount {

    Object[] wxAvailable();

    Object[] wxLoginAsync(LuaObject callback, Object tag);

    Object[] ursLoginPhoneAsync(LuaObject callback, Object ctx, String phone, String code);

    Object[] requestVerifyCodeAsync(LuaObject callback, Object ctx, String phone);

    Object[] channelLoginAsync(LuaObject callback, Object ctx, int timeoutInSeconds);

    Object[] isChannelLogined();

    Object[] channelLogoutAsync(LuaObject callback, Object ctx);

    Object[] sharedUsers();

    Object[] saveSharedUsers(String sharedUsersData);

}
