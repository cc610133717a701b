/*
 * Operations a channel-specific SDK implementation provides: setup, login, logout, payment, exit
 * and a free-form action call. Results are reported through ApiCallback.
 */
package com.netease.bugo.pointsdk.common.interfaces;

import android.content.Context;

import com.netease.bugo.pointsdk.common.callbacks.ApiCallback;
import com.netease.bugo.pointsdk.common.data.PayParams;

public interface IPointSDKImpl {
    void init(Context context);
    void login(int type, ApiCallback callback);
    void logout(ApiCallback callback);
    void pay(PayParams params, ApiCallback callback);
    void exit();
    /**
     * Generic entry point in which an action name and a params string drive behaviour beyond the
     * fixed methods.
     */
    void call(String action, Context context, String params, ApiCallback callback);
    boolean isLoggedIn();
    boolean payAfterLogin();
    String getChannelType();
}
