/*
 * Queues each upload on a single daemon thread, so uploads run one at a time in the order they
 * were asked for and never keep the process alive. Each request goes to NEConfig.HTTPS_HOST with
 * the info in the query string.
 */
package com.netease.loginapi;

import android.content.Context;

import com.netease.loginapi.http.HttpUtils;
import com.netease.loginapi.util.SdkLogger;
import com.netease.loginapi.util.Trace;

import java.net.URLEncoder;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Posts the device info that a login or token response carries to the URS host, one upload at a
 * time and off the caller's thread.
 */
enum DeviceInfoUploader {
    INSTANCE;

    static final String UPLOAD_DEVICE_INFO_PATH = "/interfaces/yd/uploadDeviceInfo.do";

    private final Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "URSDeviceInfo");
            thread.setDaemon(true);
            return thread;
        }
    });

    void upload(Context context, final String deviceInfo) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The info is URL-encoded as UTF-8 so it stays one query parameter.
                    HttpUtils.postForm(NEConfig.HTTPS_HOST + UPLOAD_DEVICE_INFO_PATH + "?deviceInfo="
                            + URLEncoder.encode(deviceInfo, "UTF-8"));
                } catch (Exception e) {
                    // A failed upload is only logged, with code -30; it is not retried and the
                    // caller never hears of it.
                    SdkLogger.e(DeviceInfoUploader.class, -30, Trace.simpleStackTrace(e));
                }
            }
        });
    }
}
