package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * UI operations exposed to Lua. Windows and views are addressed by string tags or window names, so
 * the same tag must be used to close, go back or send events to what was opened.
 */
public interface IUI {

    //-----------------------ui-----------------------------

    Object[] showLoading(String tag, String message);

    Object[] closeLoading(String tag);

    Object[] showDialogWeb(String url, String className, int width, int height, String json);

    Object[] showFullScreenWeb(String url, String className, String json);

    Object[] sendWebEvent(String window, String event, String json);

    Object[] sendWebCallback(String window, String tag, String json);

    /**
     * The positive and negative callbacks are separate; ptag is handed with the positive callback.
     */
    Object[] showDialog(LuaObject positiveCallback, Object ptag, String content, String alignment, String positiveButton, boolean flag, String negativeButton, String style, LuaObject negativeCallback);

    Object[] showSnackbar(LuaObject callback, Object tag, String content, String buttonText, String id, int time);

    /**
     * time is the display duration value; CommonAndroid passes 2 with a null gravity.
     */
    Object[] showTip(String gravity, String content, int time);

    /**
     * Same as showTip plus a vertical offset.
     */
    Object[] showTip2(String gravity, String content, int time, int yoffset);

    Object[] showCountDown(String type, String time);

    Object[] showTrialTimeTip(String time, String tips);

    Object[] showAnswerQuestion(Object tag, String type, String level, String theme);

    Object[] closeView(String tag);

    Object[] goBack(String tag);

    Object[] showVideo(LuaObject callback, Object ctx, String url, String title, int location);

    Object[] sendViewEvent(String name, String type, String optionjson );

    Object[] showGreeting(String title, String message1, boolean message2);

    Object[] showVisionControl(String os);

    Object[] showAppUpdate(LuaObject callback, Object ctx, String type, String level, String theme, boolean message1);

    Object[] showResumeOrder(LuaObject callback, Object ctx, String timerText, String orderType, String productName, String resume, String giveUp);

    Object[] showNewTip(String type, String data);

    Object[] enableMask(boolean combine, int level);

    /**
     * dataJson is declared as an int despite its name.
     */
    Object[] preloadWeb(String flag, String url, int dataJson);

    Object[] setDeviceLevel(int level);

    Object[] openURLWithSystem(String url);


}
