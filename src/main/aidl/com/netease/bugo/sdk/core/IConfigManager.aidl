// The app's config binder: the SDK reaches the channel SDK through it.
package com.netease.bugo.sdk.core;

import com.netease.bugo.sdk.IResultCallback;

interface IConfigManager {
    void callMethod(String method, String params, IResultCallback callback);
}
