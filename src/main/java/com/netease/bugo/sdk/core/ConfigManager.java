package com.netease.bugo.sdk.core;

import android.os.RemoteException;
import android.util.Log;

import com.netease.bugo.pointsdk.PointSDK;
import com.netease.bugo.pointsdk.common.callbacks.ApiCallback;
import com.netease.bugo.sdk.IResultCallback;
import com.netease.bugo.sdk.open.BugoConfig;

/**
 * The app's config binder: hands the SDK's calls to the channel SDK with the current activity and
 * answers code 0 with the data, or the channel's code with its message.
 */
public class ConfigManager extends IConfigManager.Stub {

    public void init(BugoConfig config) {
        BugoSDK.getInstance().setConfig(config);
    }

    @Override
    public void callMethod(String method, String params, final IResultCallback callback) throws RemoteException {
        PointSDK.getInstance().call(method, BugoSDK.getInstance().getActivity(), params, new ApiCallback() {
            @Override
            public void onSuccess(String data) {
                answer(callback, 0, null, data);
            }

            @Override
            public void onFailure(String message, int code) {
                answer(callback, code, message, null);
            }
        });
    }

    private static void answer(IResultCallback callback, int code, String error, String data) {
        if (callback != null) {
            try {
                callback.onResult(code, error, data);
            } catch (RemoteException e) {
                Log.e("point", "answer failed: " + e.getMessage());
            }
        }
    }
}
