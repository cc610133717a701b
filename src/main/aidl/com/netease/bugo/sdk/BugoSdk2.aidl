// The SDK service's binder, as the app (SdkCore) calls it.
package com.netease.bugo.sdk;

import com.netease.bugo.sdk.IResultCallback;
import com.netease.bugo.sdk.MainService;
import com.netease.bugo.sdk.core.IConfigManager;

interface BugoSdk2 {
    void bind(MainService listener, IConfigManager config);
    void stop();
    void setCallbackAt(int code, IResultCallback callback);
    void registerCallback(IResultCallback callback);
    void registerEvent(String method, String params, IResultCallback callback);
    void setTag(String pushToken);
    void unbindKey(String bi);
    void setLevel(int foregroundCount);
}
