/*
 * Turns each Lua screen request into an Android screen plus a two-element answer array. Dialog
 * fragments go through show, which needs the current activity and uses the view id as the fragment
 * tag. Activities, toasts and system intents use context(), which falls back to the application
 * context. Requests about existing views are looked up by tag in BugoSdk's ViewManager, web
 * messages go to WebViewManager, and the mask request crosses the app's MainService binder.
 */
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
    /**
     * Every successful call returns this same instance, so a caller that writes into it changes
     * the answer that later callers receive.
     */
    private static final Object[] OK = new Object[]{0, null};
    private static final Object[] NO_CONTEXT = new Object[]{-101, "context is not found"};
    private static final Object[] NO_VIEW = new Object[]{-1, "view is not found"};

    /**
     * Null when BugoSDK has no current activity, which makes every dialog request answer -101.
     */
    private static Activity activity() {
        return BugoSDK.getInstance().getActivity();
    }

    /** The current activity, else the app's context. */
    private static Context context() {
        Activity activity = activity();
        return activity != null ? activity : BugoSDK.getInstance().getContext();
    }

    /**
     * Shows the dialog on the current activity's fragment manager under tag; without an activity
     * the dialog is never shown.
     */
    private static Object[] show(DialogFragment dialog, String tag) {
        Activity activity = activity();
        if (activity == null) {
            return NO_CONTEXT;
        }
        dialog.show(activity.getFragmentManager(), tag);
        return OK;
    }

    @Override
    public Object[] showLoading(String vid, String text) {
        // The vid goes both into the dialog's arguments and in as its fragment tag.
        LoadingDialog dialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("vid", vid);
        args.putString("text", text);
        dialog.setArguments(args);
        return show(dialog, vid);
    }

    @Override
    public Object[] closeLoading(String tag) {
        // Goes through ViewManager exactly as closeView does, so an unknown tag answers -1 rather
        // than -101.
        return closeView(tag);
    }

    @Override
    public Object[] showDialogWeb(String url, String pageId, int designWidth, int designHeight, String extra) {
        // context() may be null; isLargeScreen is asked only for a real context, and any false
        // from open is reported as -101.
        Context context = context();
        return WebDialogFrameActivity.open(context, url, designWidth, designHeight,
                context != null && DisplayUtils.isLargeScreen(context), pageId, extra) ? OK : NO_CONTEXT;
    }

    @Override
    public Object[] showFullScreenWeb(String url, String pageId, String extra) {
        // Any false from startWebPage, whatever its cause, is reported as the no-context answer.
        return BaseWebActivity.startWebPage(context(), url, true, pageId, extra) ? OK : NO_CONTEXT;
    }

    @Override
    public Object[] sendWebEvent(String vid, String event, String params) {
        // Answers 0 whatever WebViewManager does with the event.
        WebViewManager.getInstance().sendEvent(vid, event, params);
        return OK;
    }

    @Override
    public Object[] sendWebCallback(String vid, String id, String data) {
        WebViewManager.getInstance().sendCallback(vid, id, data);
        return OK;
    }

    @Override
    public Object[] showDialog(LuaObject intCallback, Object target, String vid, String title, String content, boolean showClose, String confirmText, String cancelText, LuaObject stringCallback) {
        // MessageDialog gets both Lua callbacks with target; vid doubles as the fragment tag, and
        // -101 comes only from a missing activity.
        return show(MessageDialog.newLuaInstance(intCallback, target, vid, title, content,
                showClose, confirmText, cancelText, stringCallback), vid);
    }

    @Override
    public Object[] showSnackbar(LuaObject callback, Object luaArg, String viewTag, String content, String btnText, int duration) {
        // Shown in the current activity, else through the app's service.
        new LuaSnackbar(callback, luaArg, viewTag, content, btnText, duration, activity() == null);
        // Answers 0 even with no activity; the last argument tells LuaSnackbar that none is
        // current.
        return OK;
    }

    @Override
    public Object[] showTip(String gravity, String content, int duration) {
        // Needs only some context, so the toast still shows from the application context when no
        // activity is current.
        Context context = context();
        if (context == null) {
            return NO_CONTEXT;
        }
        TopToast.create(context, content, duration).show();
        return OK;
    }

    @Override
    public Object[] showTip2(String gravity, String content, int duration, int yoffset) {
        // Delegates to showTip, so its answers and context rule are the same.
        return showTip(gravity, content, duration);
    }

    @Override
    public Object[] showCountDown(String viewTag, String time) {
        // Builds the bridge for viewTag and answers 0 right away.
        new ProbationBridge(viewTag);
        return OK;
    }

    @Override
    public Object[] showTrialTimeTip(String viewTag, String tips) {
        new NoticeBridge(viewTag);
        return OK;
    }

    @Override
    public Object[] showAnswerQuestion(Object ctx, String vid, String data, String title) {
        MathQuestionDialog dialog = new MathQuestionDialog();
        Bundle args = new Bundle();
        // The ctx comes back with the answer; a bundle keeps only serializable ones.
        if (ctx instanceof Serializable) {
            args.putSerializable("ctx", (Serializable) ctx);
        }
        args.putString("vid", vid);
        args.putString("data", data);
        args.putString("title", title);
        dialog.setArguments(args);
        // Like the other dialogs, it needs a current activity and is tagged with vid.
        return show(dialog, vid);
    }

    @Override
    public Object[] closeView(String tag) {
        // Only a true from ViewManager gives 0; goBack and sendViewEvent follow the same rule.
        return BugoSdk.getInstance().getViewManager().closeView(tag) ? OK : NO_VIEW;
    }

    @Override
    public Object[] goBack(String tag) {
        return BugoSdk.getInstance().getViewManager().goBack(tag) ? OK : NO_VIEW;
    }

    @Override
    public Object[] showVideo(LuaObject callback, Object target, String vid, String video, int type) {
        Context context = context();
        if (context == null) {
            return NO_CONTEXT;
        }
        // Works from the application context too, passing the Lua callback and target on to
        // VideoActivity.
        VideoActivity.start(context, callback, target, vid, video, type);
        return OK;
    }

    @Override
    public Object[] sendViewEvent(String tag, String event, String data) {
        return BugoSdk.getInstance().getViewManager().sendEvent(tag, event, data) ? OK : NO_VIEW;
    }

    @Override
    public Object[] showGreeting(String text, String message1, boolean isVip) {
        Context context = context();
        if (context == null) {
            return NO_CONTEXT;
        }
        GreetingToast.makeText(context, text, Toast.LENGTH_LONG).show(isVip);
        return OK;
    }

    @Override
    public Object[] showVisionControl(String vid) {
        Context context = context();
        if (context == null) {
            return NO_CONTEXT;
        }
        // Orientation 0 opens the landscape screen; any other value, for example 1, opens the
        // portrait one.
        Intent intent = new Intent(context, BugoSDK.getInstance().getScreenOrientation() == 0
                ? VisionControlLandActivity.class : VisionControlPortActivity.class);
        // Android rejects startActivity from a non-activity context without
        // FLAG_ACTIVITY_NEW_TASK; this case arises when context() fell back to the application
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("vid", vid);
        context.startActivity(intent);
        return OK;
    }

    @Override
    public Object[] showAppUpdate(LuaObject callback, Object target, String vid, String text, String url, boolean force) {
        Context context = context();
        if (context == null) {
            return NO_CONTEXT;
        }
        // Like showVideo, it works from either context and passes the callback, target and force
        // flag on.
        UpdateBaseActivity.start(context, callback, target, vid, text, url, force);
        return OK;
    }

    @Override
    public Object[] showResumeOrder(LuaObject callback, Object target, String vid, String productType, String productName, String payMethod, String price) {
        // Tagged with vid; answers -101 when no activity is current.
        return show(ResumeOrderDialog.newInstance(callback, target, vid, productType, productName, payMethod, price), vid);
    }

    @Override
    public Object[] showNewTip(String iconType, String text) {
        Context context = context();
        if (context == null) {
            return NO_CONTEXT;
        }
        int type;
        // A non-numeric iconType falls back to 0: "3" gives 3, while "" or "warn" gives 0.
        try {
            type = Integer.parseInt(iconType);
        } catch (NumberFormatException e) {
            type = 0;
        }
        ImageToast.makeText(context, text, Toast.LENGTH_SHORT).setIconType(type);
        return OK;
    }

    @Override
    public Object[] enableMask(boolean enabled, int duration) {
        // The mask lives in the app's process, so the request crosses the MainService binder; null
        // means bind has not run yet or stop dropped it.
        MainService service = BugoSdk.getInstance().getService();
        if (service == null) {
            return new Object[]{-1, "service is not bound"};
        }
        try {
            service.setMaskEnabled(enabled, duration);
        } catch (RemoteException e) {
            return new Object[]{-1, "远程调用失败"};
        }
        return OK;
    }

    @Override
    public Object[] preloadWeb(String vid, String url, int type) {
        // Answers 0; the preload itself is left to WebViewManager.
        WebViewManager.getInstance().preload(vid, url, type);
        return OK;
    }

    @Override
    public Object[] setDeviceLevel(int level) {
        // Changes the level on the config BugoSDK currently holds; getDeviceLevel answers 300
        // before any such call.
        BugoSdk.getInstance().getConfig().setDeviceLevel(level);
        return OK;
    }

    @Override
    public Object[] openURLWithSystem(String url) {
        Context context = context();
        if (context == null) {
            return NO_CONTEXT;
        }
        // Lets the system choose the app for url; the task flag follows the same rule as in
        // showVisionControl.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return OK;
    }
}
