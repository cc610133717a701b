/*
 * Shows a snackbar-style popup for Lua code and keeps it registered with the view manager under
 * viewTag while it lives. With isRemote the popup is shown through the service, and its events
 * come back through a Callback stub; otherwise a local Snackbar is built on the current activity.
 * On either path a button click runs luaCallback with luaArg, and a dismiss removes this object
 * from the view manager. The view manager can close a local snackbar through onClose, which leads
 * back to the same removal via onDismiss.
 */
package com.netease.bugo.sdk.ui.feedback;

import android.os.RemoteException;
import android.util.Log;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.Callback;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.ui.ActivityCallback;

import org.keplerproject.luajava.LuaObject;

public class LuaSnackbar implements ActivityCallback {

    private String viewTag;
    private LuaObject luaCallback;
    private Object luaArg;
    private Snackbar snackbar;

    public LuaSnackbar(LuaObject luaCallback, Object luaArg, String viewTag, String content, String btnText, int duration, boolean isRemote) {
        this.viewTag = viewTag;
        this.luaCallback = luaCallback;
        this.luaArg = luaArg;

        // Registered before the popup is shown, so the removal on dismiss, or in the catch below,
        // comes after the add.
        BugoSdk.getInstance().getViewManager().addView(viewTag, this);

        if (isRemote) {
            Callback.Stub callback = new Callback.Stub() {
                @Override
                public void onEvent(String event) throws RemoteException {
                    Log.e("snackbar", "onEvent " + event);
                    // Events other than click and dismiss are only logged.
                    if ("click".equals(event)) {
                        if (luaCallback != null) {
                            BugoSdk.getInstance().callLua(luaCallback, luaArg, null);
                        }
                    } else if ("dismiss".equals(event)) {
                        BugoSdk.getInstance().getViewManager().removeView(viewTag, LuaSnackbar.this);
                    }
                }
            };

            try {
                BugoSdk.getInstance().getService().showPopup(callback, viewTag, content, btnText, duration);
            } catch (RemoteException e) {
                e.printStackTrace();
                // No dismiss will come for a popup that was never shown.
                BugoSdk.getInstance().getViewManager().removeView(viewTag, this);
            }
        } else {
            // The Snackbar adds itself to the activity's window and dismisses itself after
            // duration milliseconds, which calls onDismiss below.
            snackbar = new Snackbar(BugoSDK.getInstance().getActivity(), content, btnText, duration, new Snackbar.Listener() {
                @Override
                public void onAction() {
                    if (luaCallback != null) {
                        BugoSdk.getInstance().callLua(luaCallback, luaArg, null);
                    }
                }

                @Override
                public void onDismiss(Snackbar s) {
                    BugoSdk.getInstance().getViewManager().removeView(viewTag, LuaSnackbar.this);
                }
            });
        }
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onClose() {

        // Only the local path creates a Snackbar, so onClose has no effect on one shown remotely.
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onEvent(String event, String data) {

    }

    @Override
    public void onEvent(String data) {

    }

    @Override
    public void onHide() {

    }
}
