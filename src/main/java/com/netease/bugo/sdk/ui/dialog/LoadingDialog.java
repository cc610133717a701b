/*
 * Shows a non-cancelable loading dialog whose message comes from the "text" argument. It registers
 * with the SDK view manager under the "vid" argument so the dialog can be hidden, closed or
 * released from outside. Registration is made in onCreate and removed in onDestroyView, and the
 * hide, close and release callbacks each just dismiss it, allowing state loss.
 */
package com.netease.bugo.sdk.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.ActivityCallback;
import com.netease.bugo.sdk.ui.view.LoadingView;

public class LoadingDialog extends DialogFragment implements ActivityCallback {
    String vid, text;
    LoadingView loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do not end it; only a dismissal does.
        setCancelable(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            vid = bundle.getString("vid", null);
            text = bundle.getString("text", null);
        }
        // Without a view manager the dialog still shows, but the manager callbacks cannot reach
        // it.
        if (BugoSdk.getInstance().getViewManager() != null) {
            BugoSdk.getInstance().getViewManager().addView(vid, this);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.bugo_dialog_transparent);
        loadingView = new LoadingView(getActivity());
        loadingView.setMessage(text);
        builder.setView(loadingView).setCancelable(false);
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        if (BugoSdk.getInstance().getViewManager() != null) {
            BugoSdk.getInstance().getViewManager().removeView(vid, this);
        }
        //loading不发送/ui/close
        super.onDestroyView();
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void onEvent(String json) {

    }

    @Override
    public void onEvent(String widgetId, String dataJson) {

    }

    @Override
    public void onHide() {
        // Hide is handled like close: the dialog is dismissed, not merely made invisible.
        dismissAllowingStateLoss();
    }

    @Override
    public void onClose() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onRelease() {
        dismissAllowingStateLoss();
    }
}
