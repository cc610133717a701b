package com.netease.bugo.sdk.ui.feedback;

import android.os.RemoteException;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.MainService;
import com.netease.bugo.sdk.ui.ActivityCallback;

/**
 * Registers itself under viewTag on construction and unregisters in onClose, so each instance must
 * be closed once.
 */
public class ProbationBridge implements ActivityCallback {
    private String viewTag;

    public ProbationBridge(String viewTag) {
        this.viewTag = viewTag;
        BugoSdk.getInstance().getViewManager().addView(this.viewTag, this);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void onEvent(String message) {
    }

    @Override
    public void onEvent(String key, String message) {
        // Only updateDisplay is handled; its message is the panel's JSON.
        if ("updateDisplay".equals(key)) {
            refreshDisplay(message);
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onShow() {

    }

    public void refreshDisplay(String jsParams) {
        try {
            MainService bugoService = BugoSdk.getInstance().getService();
            // When the service is not bound, the call is skipped without notice.
            if (bugoService != null) {

                bugoService.showCountDown(jsParams);

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClose() {
        BugoSdk.getInstance().getViewManager().removeView(this.viewTag, this);
        try {
            MainService bugoService = BugoSdk.getInstance().getService();
            if (bugoService != null) {
                // Closing the view closes the countdown panel.
                bugoService.closeCountDown();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
