/*
 * Shows a non-cancelable dialog about an in-progress order, and reports the user's
 * choice to a Lua callback. newInstance puts the display text into the fragment arguments. It also
 * stores the callback in the BugoSdk object store and keeps only the returned string key. onCreate
 * reads both back before onCreateDialog binds them to the layout. From onCreate until
 * onDestroyView the fragment is registered with the SDK view manager under vid.
 */
package com.netease.bugo.sdk.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.ActivityCallback;

import org.keplerproject.luajava.LuaObject;

/**
 * 提示用户当前有进行中的订单，可选择关闭订单或继续支付
 */
public class ResumeOrderDialog extends DialogFragment implements ActivityCallback{
    /**
     * Copied from the arguments in onCreate and only read later, when onCreateDialog fills the
     * views.
     */
    private String productType;
    private String productName;
    private String payMethod;
    private String price;
    /**
     * Resolved in onCreate from its key; when it stays null, both buttons only dismiss the dialog.
     */
    private BugoSdk.JsCallback luaCallback;
    /**
     * Key used both to add this dialog to the view manager and to remove it.
     */
    private String vid;

    /**
     * The callback never goes into the Bundle. It is wrapped with target in a JsCallback and stored
     * through putObject, and only the key is saved; onCreate turns it back with getObject.
     * setCancelable(false) leaves the two buttons as the only way to close the dialog from the UI.
     */
    public static ResumeOrderDialog newInstance(LuaObject callback, Object target, String vid,
                                                String productType, String productName,
                                                String payMethod,String price) {
        ResumeOrderDialog dialog = new ResumeOrderDialog();
        dialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putString("productType", productType);
        args.putString("productName", productName);
        args.putString("payMethod", payMethod);
        args.putString("price", price);
        BugoSdk.JsCallback jsCallback = new BugoSdk.JsCallback(target, callback);
        args.putString("luaCallback", BugoSdk.getInstance().putObject(jsCallback));
        args.putString("vid", vid);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void onClose() {
        // Lets the SDK close the dialog through ActivityCallback. Allowing state loss avoids the
        // exception a plain dismiss throws after the host has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onEvent(String data) {
    }

    @Override
    public void onEvent(String event, String data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            productType = bundle.getString("productType", null);
            productName = bundle.getString("productName", null);
            payMethod = bundle.getString("payMethod", null);
            price = bundle.getString("price", null);
            luaCallback = (BugoSdk.JsCallback) BugoSdk.getInstance().getObject(bundle.getString("luaCallback"));
            vid = bundle.getString("vid", null);
        }
        // Both registration and removal are skipped silently when no view manager exists.
        if (BugoSdk.getInstance().getViewManager() != null)
            BugoSdk.getInstance().getViewManager().addView(vid, this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onCreate has already run at this point, so the fields shown below are filled from the
        // arguments.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), R.style.bugo_dialog_transparent);
        View view = getActivity().getLayoutInflater().inflate(R.layout.bugo_dialog_resume_order, null);
        builder.setView(view);
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        TextView typeTextView = view.findViewById(R.id.product_type);
        TextView nameTextView = view.findViewById(R.id.product_name);
        TextView payMethodView = view.findViewById(R.id.pay_method);
        TextView priceView = view.findViewById(R.id.pay_price);

        TextView leftButton = view.findViewById(R.id.dialog_left_btn);
        TextView rightButton = view.findViewById(R.id.dialog_right_btn);

        dialogTitle.setText("你有一个进行中的订单");
        typeTextView.setText(productType);
        nameTextView.setText(productName);
        payMethodView.setText(payMethod);
        priceView.setText(price);
        leftButton.setText("关闭订单");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the order reports 1 to Lua, after the dismissal has been requested.
                dismissAllowingStateLoss();
                if (luaCallback != null) {
                    luaCallback.call(new Object[]{1});
                }
            }
        });

        rightButton.setText("继续支付");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuing payment reports 0; exactly one of the two buttons answers the
                // callback.
                dismissAllowingStateLoss();
                if (luaCallback != null) {
                    luaCallback.call(new Object[]{0});
                }
            }
        });
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Removes the entry before super, using the same vid that onCreate used to register it.
        if (BugoSdk.getInstance().getViewManager() != null)
            BugoSdk.getInstance().getViewManager().removeView(vid, this);
        super.onDestroyView();
    }
}
