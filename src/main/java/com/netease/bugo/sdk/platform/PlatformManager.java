package com.netease.bugo.sdk.platform;

import com.netease.bugo.sdk.core.BugoSDK;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Holds the WeChat open SDK's API object, made on first use with the SDK's context. The project
 * names no WeChat app id, so none is registered.
 */
public class PlatformManager {
    private static final PlatformManager instance = new PlatformManager();
    private IWXAPI wxApi;

    public static PlatformManager getInstance() {
        return instance;
    }

    public synchronized IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(BugoSDK.getInstance().getContext(), null);
        }
        return wxApi;
    }
}
