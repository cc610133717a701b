/*
 * Exposes the SDK to the app as a bound service whose binder forwards each call to the BugoSdk
 * singleton. The app's listener and config binders are kept or dropped through bind and stop.
 * Callbacks and plain values are stored under fixed keys, where the Lua side reads them with
 * getObject. registerEvent is the one call that reaches Lua right away.
 */
package com.netease.bugo.sdk.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.BugoSdk2;
import com.netease.bugo.sdk.IResultCallback;
import com.netease.bugo.sdk.MainService;

/**
 * The SDK's service. Its binder hands each call of the app to BugoSdk: the app's listeners, the
 * game's callbacks and the values the Lua side reads, and the game's calls as Lua events.
 */
public class BugoService extends Service {

    private final BugoSdk2.Stub binder = new BugoSdk2.Stub() {
        @Override
        public void bind(MainService listener, IConfigManager config) {
            BugoSdk.getInstance().bind(listener, config);
        }

        @Override
        public void stop() {
            BugoSdk.getInstance().stop();
        }

        @Override
        public void setCallbackAt(int code, IResultCallback callback) {
            // Keyed by code: code 5 goes under "callback5", and a later call for the same code
            // replaces it.
            BugoSdk.getInstance().putObject(BugoSdk.KEY_CALLBACK + code, callback);
        }

        @Override
        public void registerCallback(IResultCallback callback) {
            BugoSdk.getInstance().putObject(BugoSdk.KEY_CALLBACK, callback);
        }

        @Override
        public void registerEvent(String method, String params, IResultCallback callback) {
            // Reaches Lua as handler(method, params, callback), and is dropped when no Lua handler
            // is set.
            BugoSdk.getInstance().dispatch(method, params, callback);
        }

        @Override
        public void setTag(String pushToken) {
            BugoSdk.getInstance().putObject(BugoSdk.KEY_PUSH_TOKEN, pushToken);
        }

        @Override
        public void unbindKey(String bi) {
            BugoSdk.getInstance().putObject(BugoSdk.KEY_LAUNCH_BI, bi);
        }

        @Override
        public void setLevel(int foregroundCount) {
            BugoSdk.getInstance().putObject(BugoSdk.KEY_FOREGROUND_COUNT, foregroundCount);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
