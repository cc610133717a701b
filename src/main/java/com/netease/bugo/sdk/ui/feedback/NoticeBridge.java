package com.netease.bugo.sdk.ui.feedback;

import android.os.RemoteException;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.MainService;
import com.netease.bugo.sdk.ui.ActivityCallback;

/**
 * Same lifecycle as ProbationBridge: registered under viewTag when built, removed in detach.
 */
public class NoticeBridge implements ActivityCallback {
    private String viewTag;

    public NoticeBridge(String viewTag) {
        this.viewTag = viewTag;
        BugoSdk.getInstance().getViewManager().addView(this.viewTag, this);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void onShow(String message) {
    }

    @Override
    public void onMessage(String key, String message) {
        // For updateDisplay, the message is passed to clearKey as the key; other keys are ignored.
        if ("updateDisplay".equals(key)) {
            refreshDisplay(message);
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onStart() {

    }

    public void refreshDisplay(String key) {
        try {
            MainService bugoService = BugoSdk.getInstance().getService();
            // When the service is not bound, nothing happens.
            if (bugoService != null) {

                bugoService.clearKey(key);

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void detach() {
        BugoSdk.getInstance().getViewManager().removeView(this.viewTag, this);
        try {
            MainService bugoService = BugoSdk.getInstance().getService();
            if (bugoService != null) {
                // Detaching pauses the service after the view is unregistered.
                bugoService.pause();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
