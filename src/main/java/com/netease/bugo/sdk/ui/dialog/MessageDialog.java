/*
 * Shows a message dialog with a title, HTML content, a confirm button and optional cancel and
 * close buttons, and reports clicks through a ButtonCallback. The factories put every setting into
 * the fragment arguments and store the callback in BugoSdk under an id, and onCreate reads them
 * back before onCreateDialog builds the views. Buttons report 0 for confirm, 1 for cancel and 2
 * for close, and links in the content report their URL through onLinkClick. The dialog registers
 * under its vid with the view manager, which can close it through onClose, and teardown
 * unregisters it and dispatches /ui/close.
 */
package com.netease.bugo.sdk.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.ActivityCallback;
import com.netease.bugo.sdk.ui.FontManager;
import com.netease.bugo.sdk.util.DisplayUtils;

import org.keplerproject.luajava.LuaObject;

public class MessageDialog extends DialogFragment implements ActivityCallback {
    private String title, content, cancelText, confirmText, vid;
    private boolean showCancel, showClose;
    /**
     * When false, confirm and cancel only call back and leave the dialog open; the close button
     * dismisses regardless.
     */
    private boolean autoDismiss = true;
    private ButtonCallback callback;

    /**
     * The cancel button appears only for a non-empty cancelText. The callback is stored with
     * BugoSdk.putObject and only the returned id goes into the arguments, and onCreate looks it up
     * by that id.
     */
    public static MessageDialog newInstance(ButtonCallback callback, String vid,
                                   String title, String content, boolean showClose,
                                   String confirmText, String cancelText, boolean autoDismiss) {
        MessageDialog messageDialog = new MessageDialog();
        messageDialog.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putBoolean("showCancel",!TextUtils.isEmpty(cancelText));
        bundle.putString("cancelText", cancelText);
        bundle.putString("confirmText", confirmText);
        bundle.putBoolean("showClose", showClose);
        bundle.putString("luaCallback", BugoSdk.getInstance().putObject(callback));
        bundle.putString("vid", vid);
        bundle.putBoolean("autodismiss", autoDismiss);
        messageDialog.setArguments(bundle);
        return messageDialog;
    }

    /**
     * 创建要求的dialog
     * @param intCallback 按钮点击回调，参数为0（确认）、1（取消）、2（关闭）
     * @param target 回调调用对象
     * @param vid 用于生命周期控制
     * @param title 标题
     * @param content 内容
     * @param showClose 是否有关闭按钮
     * @param confirmText 确认按钮显示文字
     * @param cancelText 取消按钮显示文字，如果为空则不显示
     * @param stringCallback 内容中链接的点击回调，如果为null则不回调
     */
    public static MessageDialog newLuaInstance(LuaObject intCallback, Object target,
                                      String vid, String title, String content, boolean showClose,
                                      String confirmText, String cancelText, LuaObject stringCallback) {
        // Both Lua functions are wrapped in one LuaCallback, stored the same way as in
        // newInstance; auto-dismiss is always on here.
        MessageDialog messageDialog = new MessageDialog();
        messageDialog.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putBoolean("showCancel",!TextUtils.isEmpty(cancelText));
        bundle.putString("cancelText", cancelText);
        bundle.putString("confirmText", confirmText);
        bundle.putBoolean("showClose", showClose);
        LuaCallback callback = new LuaCallback(target, intCallback, stringCallback);
        String callbackId = BugoSdk.getInstance().putObject(callback);
        bundle.putString("luaCallback", callbackId);
        bundle.putString("vid", vid);
        bundle.putBoolean("autodismiss", true);
        messageDialog.setArguments(bundle);
        return messageDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title", null);
            content = bundle.getString("content", null);
            showCancel = bundle.getBoolean("showCancel", false);
            // These defaults apply when the key is missing or holds null, so a null stored by
            // newInstance also reads as the default.
            cancelText = bundle.getString("cancelText", "取消");
            confirmText = bundle.getString("confirmText", "确定");
            showClose = bundle.getBoolean("showClose", false);
            // Looks up the object the factories stored under the luaCallback id; it must implement
            // ButtonCallback or the cast fails.
            callback = (ButtonCallback) BugoSdk.getInstance().getObject(bundle.getString("luaCallback"));
            vid = bundle.getString("vid", null);
            // Read without a default, so it is false when the key is missing; both factories
            // always set it.
            autoDismiss = bundle.getBoolean("autodismiss");
        }
        // Registration lets the view manager reach onClose by vid, and onDestroyView removes it
        // again.
        if (BugoSdk.getInstance().getViewManager() != null) {
            BugoSdk.getInstance().getViewManager().addView(vid, this);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.bugo_dialog_transparent);
        View v = getActivity().getLayoutInflater().inflate(R.layout.bugo_dialog_no_title, null);
        builder.setView(v);

        final TextView titleView = v.findViewById(R.id.dialog_title);
        TextView contentView = v.findViewById(R.id.dialog_content);
        TextView cancelBtn = v.findViewById(R.id.dialog_left_btn);
        TextView confirmBtn = v.findViewById(R.id.dialog_right_btn);
        FontManager.getInstance().applyFont(cancelBtn);
        FontManager.getInstance().applyFont(confirmBtn);
        View closeBtn = v.findViewById(R.id.dialog_close_btn);
        final LinearLayout bgLayout = v.findViewById(R.id.ddl_dialog_bg);
        FontManager.getInstance().applyFont(titleView);
        // Content size in sp is 16 without a title and 14 with one, scaled by 1.5 on a large
        // screen, so titled content on a large screen is 21.
        contentView.setTextSize((DisplayUtils.isLargeScreen(getActivity()) ? 1.5F : 1.0F) * (TextUtils.isEmpty(title) ? 16.0F : 14.0F));

        if (showCancel) {
            cancelBtn.setText(cancelText);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (autoDismiss) {
                        MessageDialog.this.dismissAllowingStateLoss();
                    }
                    if (callback != null) {
                        callback.onButtonClick(1);
                    }
                }
            });
        } else {
            cancelBtn.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }else{
            titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(content)) {
                // With no links, the parsed HTML is shown as is. Otherwise every span is cleared
                // and each link range gets a ClickableUrlSpan in the link colour, so the other
                // HTML styling is dropped in that case.
                Spanned spanned = Html.fromHtml(content);
                URLSpan[] spans  = spanned.getSpans(0,spanned.length(),URLSpan.class);
                if(spans.length == 0){
                    contentView.setText(spanned, TextView.BufferType.SPANNABLE);
                }else{
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
                    spannableStringBuilder.clearSpans();
                    for (URLSpan span : spans){
                        int color = getActivity().getResources().getColor(R.color.ddlColorDialogLinkText);
                        spannableStringBuilder.setSpan(new ClickableUrlSpan(span.getURL(), color),spanned.getSpanStart(span),spanned.getSpanEnd(span),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    contentView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
                }
                contentView.setAutoLinkMask(Linkify.WEB_URLS);
                // LinkMovementMethod is what delivers taps to ClickableUrlSpan.onClick.
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            contentView.setVisibility(View.GONE);
        }
        confirmBtn.setText(confirmText);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoDismiss) {
                    MessageDialog.this.dismissAllowingStateLoss();
                }
                if (callback != null) {
                    callback.onButtonClick(0);
                }
            }
        });

        if (showClose) {
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button dismisses even when autoDismiss is false.
                    MessageDialog.this.dismissAllowingStateLoss();
                    if (callback != null) {
                        callback.onButtonClick(2);
                    }
                }
            });
        } else {
            // Without a close button, the background layout's margins are all set to zero; layout
            // params that carry no margins are first copied into MarginLayoutParams.
            ViewGroup.LayoutParams p = bgLayout.getLayoutParams();
            ViewGroup.MarginLayoutParams mp;
            if (p instanceof ViewGroup.MarginLayoutParams) {
                mp = (ViewGroup.MarginLayoutParams) p;
            } else {
                mp = new ViewGroup.MarginLayoutParams(p);
            }
            mp.bottomMargin = 0;
            mp.topMargin = 0;
            mp.leftMargin = 0;
            mp.rightMargin = 0;
            bgLayout.setLayoutParams(mp);
            closeBtn.setVisibility(View.GONE);
            builder.setCancelable(false);
        }

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        Log.e("dialog", "onDestroy---" + vid);
        if (BugoSdk.getInstance().getViewManager() != null) {
            BugoSdk.getInstance().getViewManager().removeView(vid, this);
        }
        // Sent with the vid on every teardown, whichever button or onClose ended the dialog.
        BugoSdk.getInstance().dispatch("/ui/close", new String[]{vid});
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
    public void onEvent(String event, String data) {

    }

    /**
     * Hide and release leave the dialog showing; of the manager callbacks, only onClose dismisses
     * it.
     */
    @Override
    public void onHide() {

    }

    @Override
    public void onClose() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onRelease() {

    }

    /**
     * Adapts Lua functions to ButtonCallback: each event calls the matching function through
     * BugoSdk.callLua with target and one argument, either the button code or the URL. A null
     * function means that kind of event is ignored.
     */
    public static class LuaCallback implements ButtonCallback {
        private LuaObject stringCallback;
        private Object target;
        private LuaObject intCallback;

        public LuaCallback(Object target, LuaObject intCallback, LuaObject stringCallback) {
            this.stringCallback = stringCallback;
            this.target = target;
            this.intCallback = intCallback;
        }

        @Override
        public void onButtonClick(int buttonType) {
            if (intCallback != null) {
                BugoSdk.getInstance().callLua(intCallback, target, new Object[]{buttonType});
            }
        }

        @Override
        public void onLinkClick(String url) {
            if (stringCallback != null) {
                BugoSdk.getInstance().callLua(stringCallback, target, new Object[]{url});
            }
        }
    }

    /**
     * buttonType is 0 for confirm, 1 for cancel and 2 for close, as sent by the button listeners
     * in onCreateDialog.
     */
    public interface ButtonCallback {
        void onButtonClick(int buttonType);
        void onLinkClick(String url);
    }

    /**
     * An inner class, not static, so each click reads the dialog's current callback field; with no
     * callback the link does nothing. The link text takes the given colour and has no underline.
     */
    public class ClickableUrlSpan extends ClickableSpan {
        private String url;
        private int color;

        public ClickableUrlSpan(String url, int color) {
            this.url = url;
            this.color = color;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (callback != null) {
                callback.onLinkClick(url);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }
}
