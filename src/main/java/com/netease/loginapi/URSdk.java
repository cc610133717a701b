package com.netease.loginapi;

import android.util.SparseArray;

import com.netease.loginapi.expose.URSErrorHandler;

/**
 * Global error handlers, one per error type; UrsResponseCallback asks type 7 first, then the
 * error's own type.
 */
public class URSdk {
    private static final SparseArray<URSErrorHandler> globalErrorHandlers = new SparseArray<URSErrorHandler>();

    public static void setGlobalErrorHandler(int type, URSErrorHandler handler) {
        globalErrorHandlers.put(type, handler);
    }

    public static URSErrorHandler getGlobalErrorHandler(int type) {
        return globalErrorHandlers.get(type);
    }
}
