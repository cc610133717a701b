/*
 * Declares the UI calls a Lua bridge class must provide, each returning an Object[]. Some methods
 * take a LuaObject callback plus a target, tag or argument object. Most identify a view by a vid,
 * tag or viewTag string, and web pages get events and callbacks by vid through sendWebEvent and
 * sendWebCallback.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

public interface IUI {

    //-----------------------ui-----------------------------

    Object[] showLoading(String vid, String text);

    Object[] closeLoading(String tag);

    Object[] showDialogWeb(String url, String pageId, int designWidth, int designHeight, String extra);

    Object[] showFullScreenWeb(String url, String pageId, String extra);

    Object[] sendWebEvent(String vid, String event, String params);

    Object[] sendWebCallback(String vid, String id, String data);

    /**
     * intCallback gets the button clicked and stringCallback a link clicked in the content; target
     * is handed to both.
     */
    Object[] showDialog(LuaObject intCallback, Object target, String vid, String title, String content, boolean showClose, String confirmText, String cancelText, LuaObject stringCallback);

    /**
     * Takes a single callback and an extra luaArg, plus the viewTag, content, button text and
     * duration.
     */
    Object[] showSnackbar(LuaObject callback, Object luaArg, String viewTag, String content, String btnText, int duration);

    /**
     * CommonAndroid passes a duration of 2 with a null gravity.
     */
    Object[] showTip(String gravity, String content, int duration);

    /**
     * Takes the same arguments as showTip plus a vertical offset.
     */
    Object[] showTip2(String gravity, String content, int duration, int yoffset);

    Object[] showCountDown(String viewTag, String time);

    Object[] showTrialTimeTip(String viewTag, String tips);

    Object[] showAnswerQuestion(Object ctx, String vid, String data, String title);

    Object[] closeView(String tag);

    Object[] goBack(String tag);

    Object[] showVideo(LuaObject callback, Object target, String vid, String video, int type);

    Object[] sendViewEvent(String tag, String event, String data );

    Object[] showGreeting(String text, String message1, boolean isVip);

    Object[] showVisionControl(String vid);

    /**
     * force is a boolean passed alongside the callback, text and url.
     */
    Object[] showAppUpdate(LuaObject callback, Object target, String vid, String text, String url, boolean force);

    Object[] showResumeOrder(LuaObject callback, Object target, String vid, String productType, String productName, String payMethod, String price);

    Object[] showNewTip(String iconType, String text);

    /**
     * Takes an enabled flag and a duration.
     */
    Object[] enableMask(boolean enabled, int duration);

    Object[] preloadWeb(String vid, String url, int type);

    Object[] setDeviceLevel(int level);

    Object[] openURLWithSystem(String url);


}
