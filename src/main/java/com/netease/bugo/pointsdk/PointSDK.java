package com.netease.bugo.pointsdk;

import android.content.Context;
import android.util.Log;

import com.netease.bugo.pointsdk.common.BasePointSDK;
import com.netease.bugo.pointsdk.common.callbacks.ApiCallback;
import com.netease.bugo.pointsdk.common.data.PayParams;
import com.netease.bugo.pointsdk.common.enums.Codes;
import com.netease.bugo.pointsdk.common.interfaces.IPointSDK;

/**
 * Default channel singleton with no backing implementation: every forwarding method is overridden
 * here, so nothing reaches the base class delegate, which is null.
 */
public class PointSDK extends BasePointSDK implements IPointSDK {
    private static final String TAG = "PointSDK";
    private static PointSDK instance = new PointSDK();

    public static PointSDK getInstance() {
        return instance;
    }

    private PointSDK() {
        // A null implementation is safe only while every delegating method stays overridden. A new
        // base method that forwards to the delegate would throw here unless it is overridden too
        // or setImpl is called first.
        super(null);
    }

    @Override
    public void init(Context context) {
        Log.e(TAG, "PointSDK init");
    }

    @Override
    public void exit() {
        Log.e(TAG, "PointSDK exit");
    }

    @Override
    public String getChannelType() {
        Log.e(TAG, "PointSDK getChannelType");
        // "base" identifies this default channel to callers that branch on the channel type.
        return "base";
    }

    @Override
    public void setProp(String name, Object object) {
        Log.e(TAG, "PointSDK getChannelType");
    }

    @Override
    public Object getProp(String name) {
        Log.e(TAG, "PointSDK getChannelType");
        // Properties are not stored on this channel: setters drop their values and getters return
        // null or 0, so the base class prop container is never written here.
        return null;
    }

    @Override
    public void setPropInt(String name, int value) {
        Log.e(TAG, "PointSDK setPropInt");
    }

    @Override
    public void setPropString(String name, String value) {
        Log.e(TAG, "PointSDK setPropString");
    }

    @Override
    public int getPropInt(String name) {
        Log.e(TAG, "PointSDK getPropInt");
        return 0;
    }

    @Override
    public void login(int loginType, ApiCallback cb) {
        Log.e(TAG, "PointSDK login");
    }

    @Override
    public void logout(ApiCallback cb) {
        Log.e(TAG, "PointSDK isLoggedIn");
        if (cb != null) {
            // Unsupported operations report failure code Codes.UNSUPPORTED_SERVICE. A null callback
            // is skipped, so the call then has no effect.
            cb.onFailure("渠道不支持该服务", Codes.UNSUPPORTED_SERVICE);
        }
    }

    @Override
    public boolean isLoggedIn() {
        Log.e(TAG, "PointSDK logout");
        return false;
    }

    @Override
    public void pay(PayParams params, ApiCallback cb) {
        Log.e(TAG, "PointSDK pay");
        if (cb != null) {
            cb.onFailure("渠道不支持该服务", Codes.UNSUPPORTED_SERVICE);
        }
    }

    @Override
    public void call(String methodName, Context context, String paramsJson, ApiCallback cb) {
        Log.e(TAG, "PointSDK call,methodName = " + methodName);
        if (cb != null) {
            cb.onFailure("渠道不支持该服务", Codes.UNSUPPORTED_SERVICE);
        }
    }

    @Override
    public boolean payAfterLogin() {
        return false;
    }
}
