package com.netease.bugo.sdk.lua.common;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.MainService;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IUI;
import com.netease.bugo.sdk.ui.activity.BaseWebActivity;
import com.netease.bugo.sdk.ui.activity.UpdateBaseActivity;
import com.netease.bugo.sdk.ui.activity.VideoActivity;
import com.netease.bugo.sdk.ui.activity.VisionControlLandActivity;
import com.netease.bugo.sdk.ui.activity.VisionControlPortActivity;
import com.netease.bugo.sdk.ui.activity.WebDialogFrameActivity;
import com.netease.bugo.sdk.ui.dialog.LoadingDialog;
import com.netease.bugo.sdk.ui.dialog.MathQuestionDialog;
import com.netease.bugo.sdk.ui.dialog.MessageDialog;
import com.netease.bugo.sdk.ui.dialog.ResumeOrderDialog;
import com.netease.bugo.sdk.ui.feedback.GreetingToast;
import com.netease.bugo.sdk.ui.feedback.ImageToast;
import com.netease.bugo.sdk.ui.feedback.LuaSnackbar;
import com.netease.bugo.sdk.ui.feedback.NoticeBridge;
import com.netease.bugo.sdk.ui.feedback.ProbationBridge;
import com.netease.bugo.sdk.ui.feedback.TopToast;
import com.netease.bugo.sdk.util.DisplayUtils;
import com.netease.bugo.sdk.web.WebViewManager;

import java.io.Serializable;

import org.keplerproject.luajava.LuaObject;

/**
 * The Lua side's screens. Each call opens the screen that takes the same arguments in the same
 * order; dialogs open on the current activity, other screens from it or from the app's context.
 * Like CommonAndroid, each answers {code, message}: 0 when done, -101 without a context (or an
 * activity for a dialog), -1 when the app's service is not bound or could not be reached; the
 * view calls answer -1 when no view has the tag.
 */
public class UI implements IUI {
    private static final Object[] OK = new Object[]{0, null};
    private static final Object[] NO_CONTEXT = new Object[]{-101, "context is not found"};
    private static final Object[] NO_VIEW = new Object[]{-1, "view is not found"};

    private static Activity activity() {
        return BugoSDK.getInstance().getActivity();
    }

    /** The current activity, else the app's context. */
    private static Context context() {
        Activity activity = activity();
        return activity != null ? activity : BugoSDK.getInstance().getContext();
    }

    private static Object[] show(DialogFragment dialog, String tag) {
        Activity activity = activity();
        if (activity == null) {
            return NO_CONTEXT;
        }
        dialog.show(activity.getFragmentManager(), tag);
        return OK;
    }

    @Override
    public Object[] showLoading(String tag, String message) {
        LoadingDialog dialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("vid", tag);
        args.putString("text", message);
        dialog.setArguments(args);
        return show(dialog, tag);
    }

    @Override
    public Object[] closeLoading(String tag) {
        return closeView(tag);
    }

    @Override
    public Object[] showDialogWeb(String url, String className, int width, int height, String json) {
        Context context = context();
        return WebDialogFrameActivity.open(context, url, width, height,
                context != null && DisplayUtils.isLargeScreen(context), className, json) ? OK : NO_CONTEXT;
    }

    @Override
    public Object[] showFullScreenWeb(String url, String className, String json) {
        return BaseWebActivity.startWebPage(context(), url, true, className, json) ? OK : NO_CONTEXT;
    }

    @Override
    public Object[] sendWebEvent(String window, String event, String json) {
        WebViewManager.getInstance().sendEvent(window, event, json);
        return OK;
    }

    @Override
    public Object[] sendWebCallback(String window, String tag, String json) {
        WebViewManager.getInstance().sendCallback(window, tag, json);
        return OK;
    }

    @Override
    public Object[] showDialog(LuaObject positiveCallback, Object ptag, String content, String alignment, String positiveButton, boolean flag, String negativeButton, String style, LuaObject negativeCallback) {
        return show(MessageDialog.newLuaInstance(positiveCallback, ptag, content, alignment, positiveButton,
                flag, negativeButton, style, negativeCallback), content);
    }

    @Override
    public Object[] showSnackbar(LuaObject callback, Object tag, String content, String buttonText, String id, int time) {
        // Shown in the current activity, else through the app's service.
        new LuaSnackbar(callback, tag, content, buttonText, id, time, activity() == null);
        return OK;
    }

    @Override
    public Object[] showTip(String gravity, String content, int time) {
        Context context = context();
        if (context == null) {
            return NO_CONTEXT;
        }
        TopToast.create(context, content, time).show();
        return OK;
    }

    @Override
    public Object[] showTip2(String gravity, String content, int time, int yoffset) {
        return showTip(gravity, content, time);
    }

    @Override
    public Object[] showCountDown(String type, String time) {
        new ProbationBridge(type);
        return OK;
    }

    @Override
    public Object[] showTrialTimeTip(String time, String tips) {
        new NoticeBridge(time);
        return OK;
    }

    @Override
    public Object[] showAnswerQuestion(Object tag, String type, String level, String theme) {
        MathQuestionDialog dialog = new MathQuestionDialog();
        Bundle args = new Bundle();
        // The tag comes back with the answer; a bundle keeps only serializable ones.
        if (tag instanceof Serializable) {
            args.putSerializable("ctx", (Serializable) tag);
        }
        args.putString("vid", type);
        args.putString("data", level);
        args.putString("title", theme);
        dialog.setArguments(args);
        return show(dialog, type);
    }

    @Override
    public Object[] closeView(String tag) {
        return BugoSdk.getInstance().getViewManager().closeView(tag) ? OK : NO_VIEW;
    }

    @Override
    public Object[] goBack(String tag) {
        return BugoSdk.getInstance().getViewManager().goBack(tag) ? OK : NO_VIEW;
    }

    @Override
    public Object[] showVideo(LuaObject callback, Object ctx, String url, String title, int location) {
        Context context = context();
        if (context == null) {
            return NO_CONTEXT;
        }
        VideoActivity.start(context, callback, ctx, url, title, location);
        return OK;
    }

    @Override
    public Object[] sendViewEvent(String name, String type, String optionjson) {
        return BugoSdk.getInstance().getViewManager().sendEvent(name, type, optionjson) ? OK : NO_VIEW;
    }

    @Override
    public Object[] showGreeting(String title, String message1, boolean message2) {
        Context context = context();
        if (context == null) {
            return NO_CONTEXT;
        }
        GreetingToast.makeText(context, title, Toast.LENGTH_LONG).show(message2);
        return OK;
    }

    @Override
    public Object[] showVisionControl(String os) {
        Context context = context();
        if (context == null) {
            return NO_CONTEXT;
        }
        Intent intent = new Intent(context, BugoSDK.getInstance().getScreenOrientation() == 0
                ? VisionControlLandActivity.class : VisionControlPortActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("vid", os);
        context.startActivity(intent);
        return OK;
    }

    @Override
    public Object[] showAppUpdate(LuaObject callback, Object ctx, String type, String level, String theme, boolean message1) {
        Context context = context();
        if (context == null) {
            return NO_CONTEXT;
        }
        UpdateBaseActivity.start(context, callback, ctx, type, level, theme, message1);
        return OK;
    }

    @Override
    public Object[] showResumeOrder(LuaObject callback, Object ctx, String timerText, String orderType, String productName, String resume, String giveUp) {
        return show(ResumeOrderDialog.newInstance(callback, ctx, timerText, orderType, productName, resume, giveUp), timerText);
    }

    @Override
    public Object[] showNewTip(String type, String data) {
        Context context = context();
        if (context == null) {
            return NO_CONTEXT;
        }
        int iconType;
        try {
            iconType = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            iconType = 0;
        }
        ImageToast.makeText(context, data, Toast.LENGTH_SHORT).setIconType(iconType);
        return OK;
    }

    @Override
    public Object[] enableMask(boolean combine, int level) {
        MainService service = BugoSdk.getInstance().getService();
        if (service == null) {
            return new Object[]{-1, "service is not bound"};
        }
        try {
            service.setMaskEnabled(combine, level);
        } catch (RemoteException e) {
            return new Object[]{-1, "远程调用失败"};
        }
        return OK;
    }

    @Override
    public Object[] preloadWeb(String flag, String url, int dataJson) {
        WebViewManager.getInstance().preload(flag, url, dataJson);
        return OK;
    }

    @Override
    public Object[] setDeviceLevel(int level) {
        BugoSdk.getInstance().getConfig().setDeviceLevel(level);
        return OK;
    }

    @Override
    public Object[] openURLWithSystem(String url) {
        Context context = context();
        if (context == null) {
            return NO_CONTEXT;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return OK;
    }
}
