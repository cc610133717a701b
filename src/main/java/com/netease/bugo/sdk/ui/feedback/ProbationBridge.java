package com.netease.bugo.sdk.ui.feedback;

import android.os.RemoteException;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.MainService;
import com.netease.bugo.sdk.ui.ActivityCallback;

/**
 * Registers itself under viewTag on construction and unregisters in detach, so each instance must
 * be detached once.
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
    public void onShow(String message) {
    }

    @Override
    public void onMessage(String key, String message) {
        // Only updateDisplay is handled; its message is passed as the channel.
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

    public void refreshDisplay(String channel) {
        try {
            MainService bugoService = BugoSdk.getInstance().getService();
            // When the service is not bound, the call is skipped without notice.
            if (bugoService != null) {

                bugoService.setChannel(channel);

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
                // Leaving the view calls initialize on the service.
                bugoService.initialize();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
