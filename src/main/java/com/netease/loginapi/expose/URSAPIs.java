package com.netease.loginapi.expose;

import android.os.Handler;

/**
 * The SDK's handler registry: each registered Handler gets the SDK's result messages.
 */
public interface URSAPIs {

    void registerHandler(Handler handler);

    void removeHandler(Handler handler);
}
