/*
 * Links a tagged view in the SDK's view manager to the remote MainService's probation tip. The
 * constructor registers the bridge, an updateDisplay event forwards its JSON to showProbationTip,
 * and onClose unregisters before asking the service to close the tip. The other callbacks do
 * nothing.
 */
package com.netease.bugo.sdk.ui.feedback;

import android.os.RemoteException;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.MainService;
import com.netease.bugo.sdk.ui.ActivityCallback;

/**
 * Same lifecycle as ProbationBridge: registered under viewTag when built, removed in onClose.
 */
public class NoticeBridge implements ActivityCallback {
    private String viewTag;

    public NoticeBridge(String viewTag) {
        this.viewTag = viewTag;
        BugoSdk.getInstance().getViewManager().addView(this.viewTag, this);
    }

    @Override
    public int getType() {
        // Returns the fixed type code 1.
        return 1;
    }

    @Override
    public void onEvent(String message) {
    }

    @Override
    public void onEvent(String key, String message) {
        // For updateDisplay, the message is the notice's JSON; other keys are ignored.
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
            // When the service is null the call is skipped without notice; a RemoteException from
            // the cross-process call is printed and swallowed, so the tip may not change.
            MainService bugoService = BugoSdk.getInstance().getService();
            if (bugoService != null) {

                bugoService.showProbationTip(jsParams);

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClose() {
        // Unregistering uses the same tag and instance the constructor registered.
        BugoSdk.getInstance().getViewManager().removeView(this.viewTag, this);
        try {
            MainService bugoService = BugoSdk.getInstance().getService();
            if (bugoService != null) {
                // Closing closes the notice after the view is unregistered.
                bugoService.closeProbationTip();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
