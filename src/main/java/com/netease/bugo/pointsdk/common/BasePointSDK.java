/*
 * Forwards the SDK interface to a swappable implementation object, while keeping properties in a
 * container local to this instance. Account and payment calls go straight to the implementation.
 * call() dispatches on a method name: for login and pay it parses the JSON parameters and routes
 * them through this class's own login and pay, so subclass overrides apply, and it passes any
 * other name to the implementation's call. setImpl and getImpl swap and expose the delegate, and
 * exit tells the delegate to exit before clearing it.
 */
package com.netease.bugo.pointsdk.common;

import android.content.Context;

import com.netease.bugo.pointsdk.common.callbacks.ApiCallback;
import com.netease.bugo.pointsdk.common.data.PayParams;
import com.netease.bugo.pointsdk.common.data.PropContainer;
import com.netease.bugo.pointsdk.common.enums.Codes;
import com.netease.bugo.pointsdk.common.interfaces.IPointSDK;
import com.netease.bugo.pointsdk.common.interfaces.IPointSDKImpl;
import com.netease.bugo.pointsdk.common.interfaces.IPropContainer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePointSDK implements IPointSDK {
    protected static final String TAG = "PointSDK";
    /**
     * Delegate for every channel operation. It is replaced by setImpl and set to null by exit.
     */
    private IPointSDKImpl mImplSDK;
    /**
     * Created per instance in the constructor, so properties are kept here and never reach the
     * delegate.
     */
    private IPropContainer mPropContainer;

    protected BasePointSDK(IPointSDKImpl implSDK) {
        this.mImplSDK = implSDK;
        this.mPropContainer = new PropContainer();
    }

    @Override
    public String getChannelType() {
        return this.mImplSDK.getChannelType();
    }

    @Override
    public void init(Context context) {
        this.mImplSDK.init(context);
    }

    @Override
    public void exit() {
        // The delegate is told to exit before the reference to it is dropped on the next line.
        this.mImplSDK.exit();
        this.mImplSDK = null;
    }

    @Override
    public void login(int loginType, ApiCallback cb) {
        this.mImplSDK.login(loginType, cb);
    }

    @Override
    public void logout(ApiCallback cb) {
        this.mImplSDK.logout(cb);
    }

    @Override
    public boolean isLoggedIn() {
        return this.mImplSDK.isLoggedIn();
    }

    @Override
    public void pay(PayParams params, ApiCallback cb) {
        this.mImplSDK.pay(params, cb);
    }

    @Override
    public void call(String methodName, Context context, String paramsJson, final ApiCallback cb) {
        switch (methodName) {
            case "login":
                // Stays 0 if paramsJson is not valid JSON or lacks an integer loginType, and login
                // still runs with that value. For example, {"loginType":2} leads to login(2, cb).
                int loginType = 0;
                try {
                    JSONObject json = new JSONObject(paramsJson);
                    loginType = json.getInt("loginType");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Calls this object's login rather than the delegate directly, so a subclass
                // override takes effect.
                login(loginType, cb);
                return;
            case "logout":
                logout(cb);
                return;
            case "pay":
                try {
                    // PayParams builds itself from the JSON string and throws JSONException on bad
                    // input, which is handled below.
                    PayParams params = new PayParams(paramsJson);
                    pay(params, cb);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Bad pay JSON fails with code 2002 and pay is not attempted.
                    if (cb != null) {
                        cb.onFailure("参数Json解析错误", Codes.POINT_SDK_INNER_ERR);
                    }
                    return;
                }
            default:
                // Any name other than login, logout and pay is passed unchanged to the delegate's
                // own call, along with the context and raw JSON.
                this.mImplSDK.call(methodName, context, paramsJson, cb);
                return;
        }
    }

    @Override
    public boolean payAfterLogin() {
        return this.mImplSDK.payAfterLogin();
    }

    @Override
    public Object getProp(String name) {
        // Properties live only in the local container, independent of the delegate.
        return this.mPropContainer.getProp(name);
    }

    @Override
    public void setProp(String name, Object value) {
        this.mPropContainer.setProp(name, value);
    }

    @Override
    public String getPropString(String name) {
        return this.mPropContainer.getPropString(name);
    }

    @Override
    public void setPropString(String name, String value) {
        this.mPropContainer.setPropString(name, value);
    }

    @Override
    public int getPropInt(String name) {
        return this.mPropContainer.getPropInt(name);
    }

    @Override
    public void setPropInt(String name, int value) {
        this.mPropContainer.setPropInt(name, value);
    }

    @Override
    public void setImpl(IPointSDKImpl impl) {
        this.mImplSDK = impl;
    }

    @Override
    public IPointSDKImpl getImpl() {
        return this.mImplSDK;
    }
}
