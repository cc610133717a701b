/*
 * Binds the app to BugoService and gives that service a binder (eventListener) through which it
 * drives UI on the current activity: font loading, snackbars, toasts, a mask, probation panels and
 * process exit. All state is static. init must be called first and from an activity: it records
 * that activity, registers activity lifecycle callbacks once, and starts an asynchronous bind. The
 * lifecycle callbacks keep currentActivity, a stack of started activities for the mask, and a
 * foreground counter reported through setLevel. Once connected, the stored push token, foreground
 * count and launch extra are replayed; every call into the service is silently skipped while
 * service is null.
 */
package com.netease.bugo.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.netease.bugo.sdk.Callback;
import com.netease.bugo.sdk.BugoSdk2;
import com.netease.bugo.sdk.IResultCallback;
import com.netease.bugo.sdk.MainService;
import com.netease.bugo.sdk.open.BugoCallback;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.BugoEventHandler;
import com.netease.bugo.sdk.ui.FontManager;
import com.netease.bugo.sdk.ui.feedback.ProbationNotice;
import com.netease.bugo.sdk.ui.feedback.ProbationPanel;
import com.netease.bugo.sdk.ui.feedback.Snackbar;
import com.netease.bugo.sdk.ui.feedback.WindowToast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SdkCore {
    /**
     * Set in onServiceConnected; cleared on disconnect or when the binding activity is destroyed.
     * Calls made while it is null are lost, not queued.
     */
    private static BugoSdk2 service;
    /**
     * Null until the push token listener reports one; kept so onServiceConnected can resend it.
     */
    private static String pushToken;
    /**
     * The context handed to init; used both to bind and, on its destruction, to unbind.
     */
    private static Context bindContext;
    /**
     * The last resumed activity, set to null when that activity is destroyed; every UI request
     * from the service targets it.
     */
    static Activity currentActivity;
    private static ConfigManager configManager = new ConfigManager();
    private static BugoEventHandler eventHandler;
    private static ServiceConnection serviceConnection;
    /**
     * Activities that are started but not yet stopped, newest first.
     */
    private static ArrayList<Activity> activityStack = new ArrayList<>();
    private static Snackbar popupDialog;
    private static ProbationPanel countDownDialog;
    private static ProbationNotice probationTipDialog;
    /**
     * Starts at 1 because the activity that called init is already counted: its own
     * onActivityStarted skips the increment since it equals currentActivity. Trace: A stops gives
     * 0; A restarts without an increment, and its resume sets 1 and reports it.
     */
    private static int foregroundCount = 1;
    /**
     * The "bi" extra of the intent that launched the init activity; null if the extra is absent.
     */
    private static String launchBi = "";
    /**
     * Handed to the service in bind(). Its methods are called from binder threads, so each one
     * that touches views hops to the main thread first.
     */
    private static MainService.Stub eventListener = new MainService.Stub() {
        @Override
        public void onEvent(int code, String arg) throws RemoteException {
            if (code == -100) {
                // code -100 carries the resource root the font is loaded from
                String fontLocalPath = arg + "/fnt/fzltyjt_zc.ttf";
                FontManager.getInstance().loadFont(fontLocalPath);
            } else {
                // Every code other than -100 goes to the app's handler, or is dropped if init was
                // given none.
                if (eventHandler != null) {
                    eventHandler.onEvent(code, arg);
                }
            }
        }

        @Override
        public void showPopup(final Callback callback, final String tag, final String text, final String labelOk, final int duration) throws RemoteException {
            // Checked on the binder thread; by the time the post runs, currentActivity may have
            // changed, and the Snackbar uses whatever it is then, if any.
            if (currentActivity != null) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been destroyed since the check above.
                        if (currentActivity == null) {
                            return;
                        }
                        Snackbar.Listener actionListener = new Snackbar.Listener() {
                            @Override
                            public void onAction() {
                                if (callback != null) {
                                    try {
                                        callback.onEvent("click");
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onDismiss(Snackbar snackbar) {
                                if (callback != null) {
                                    try {
                                        callback.onEvent("dismiss");
                                        // Cleared only if the dismissed snackbar is still the
                                        // current one, so an older snackbar closing late cannot
                                        // wipe out its replacement.
                                        if (popupDialog == snackbar) {
                                            popupDialog = null;
                                        }
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };
                        // At most one snackbar is shown: any previous one is dismissed before the
                        // new one is created.
                        if (popupDialog != null) {
                            popupDialog.dismiss();
                        }
                        popupDialog = new Snackbar(currentActivity, text, labelOk, duration, actionListener);
                    }
                });
            }
        }

        @Override
        public void showToast(final String text, final int type, final int duration) throws RemoteException {
            // Waits 100 ms and then runs on the main thread; if no activity exists at that point,
            // the toast is dropped.
            Observable.timer(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (currentActivity != null) {
                                WindowToast win = WindowToast.makeText(currentActivity, text, duration);
                                win.setIconType(type);
                            }
                        }
                    });

        }

        @Override
        public void setMaskEnabled(final boolean enabled, final int duration) throws RemoteException {
            Observable.timer(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // The mask is reapplied only when setEnabled returns true, and then to
                            // every started activity that is not finishing.
                            if (maskManager.setEnabled(enabled, duration)) {
                                for (int i = 0; i < activityStack.size(); i++) {
                                    Activity activity = activityStack.get(i);
                                    Log.v("mask", activity.getClass().getCanonicalName() + ":"+enabled);
                                    if (!activity.isFinishing()) {
                                        maskManager.apply(activity);
                                    }
                                }
                            }
                        }
                    });
        }

        @Override
        public void exitProcess() throws RemoteException {
            // Ends the whole app process with status 0, not just the SDK.
            System.exit(0);
        }

        @Override
        public void showCountDown(final String jsParams) throws RemoteException {
            Log.e("countDown", "showCountDown11");
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The panel is created on the first call with the activity current at that
                    // time, then reused. Later calls only rebind the JSON, even if another
                    // activity is current by then. If no activity exists, the request is dropped.
                    if (countDownDialog == null) {
                        if (currentActivity != null) {
                            countDownDialog = new ProbationPanel(currentActivity);
                        } else {
                            return;
                        }
                    }

                    countDownDialog.bindJson(jsParams);
                }
            });
        }

        @Override
        public void showProbationTip(final String jsParams) throws RemoteException {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Same lazy, reused pattern as the countdown panel, with its own field.
                    if (probationTipDialog == null) {
                        if (currentActivity != null) {
                            probationTipDialog = new ProbationNotice(currentActivity);
                        } else {
                            return;
                        }
                    }

                    probationTipDialog.bindJson(jsParams);
                }
            });
        }

        @Override
        public void closeCountDown() throws RemoteException {
            Log.e("countDown", "closeCountDown");
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Nulling the field lets the next showCountDown build a new panel on whichever
                    // activity is current; closing when nothing is shown does nothing.
                    if (countDownDialog != null) {
                        countDownDialog.dismiss();
                        countDownDialog = null;
                    }
                }
            });
        }

        @Override
        public void closeProbationTip() throws RemoteException {
            Log.e("countDown", "closeProbationTimeTip");
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // As with closeCountDown, the next showProbationTip creates a fresh notice.
                    if (probationTipDialog != null) {
                        probationTipDialog.dismiss();
                        probationTipDialog = null;
                    }
                }
            });
        }
    };
    /**
     * Declared after eventListener but used only inside its callbacks, which run after class
     * initialization has finished.
     */
    private static MaskManager maskManager = new MaskManager();
    /**
     * Keeps repeated init calls from registering a second set of lifecycle callbacks.
     */
    private static boolean lifecycleRegistered = false;

    /**
     * Asks the service to stop; the binding itself is left as it is.
     */
    public static void stopService() {
        if (service != null) {
            try {
                service.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The callback is wrapped so it can cross the binder. If the service has not connected yet,
     * the registration is silently lost.
     */
    public static void registerCallbackWithCode(int code, BugoCallback callback) {
        if (service != null) {
            try {
                service.setCallbackAt(code, new BugoCallbackWrapper(callback));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void registerCallback(BugoCallback callback) {
        if (service != null) {
            try {
                service.registerCallback(new BugoCallbackWrapper(callback));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Precondition: config.getContext() must be an Activity, otherwise a RuntimeException is
     * thrown before anything is registered.
     */
    private static void initConfig(BugoConfig config) {
        Context context = config.getAppContext();
        if (config.getContext() instanceof Activity) {
            currentActivity = (Activity) config.getContext();
            Intent intent = currentActivity.getIntent();
            if (intent != null) {
                launchBi = intent.getStringExtra("bi");
            }
        } else {
            throw new RuntimeException("not init from activity");
        }
        // Lifecycle tracking exists only when the app context is an Application; without it
        // currentActivity, the stack and the count stay as init left them.
        if (context instanceof Application) {
            if (!lifecycleRegistered) {
                lifecycleRegistered = true;
                ((Application)context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {
                        Log.v("activity", "onActivityCreated:"+activity.getClass().getCanonicalName());
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        Log.v("activity", "onActivityStarted:"+activity.getClass().getCanonicalName());
                        // A started activity that is not the current one counts as an extra
                        // foreground activity. For example, A opening B: B starts and the count
                        // goes to 2, then A stops and it goes to 1.
                        if (currentActivity != activity) {
                            foregroundCount++;
                            // Back from the background through another activity: reported here,
                            // since its resume finds the count already at 1.
                            if (foregroundCount == 1) {
                                sendForegroundCount();
                            }
                        }
                        // Every tracked activity keeps the screen on until it is destroyed.
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        // Inserted at the front so the stack runs newest first; the entry is
                        // removed when the activity stops.
                        activityStack.add(0, activity);
                        // Gives a newly started activity whatever mask state is in effect.
                        maskManager.apply(activity);
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        currentActivity = activity;
                        // Only the return from 0 is reported here; otherwise the resume just
                        // updates currentActivity.
                        if (foregroundCount == 0) {
                            foregroundCount = 1;
                            sendForegroundCount();
                        }
                        Log.v("activity", "onActivityResumed:"+activity.getClass().getCanonicalName());
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        Log.v("activity", "onActivityPaused:"+activity.getClass().getCanonicalName());
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        Log.v("activity", "onActivityStopped:"+activity.getClass().getCanonicalName());
                        // Every stop decrements the count and reports it, including the
                        // intermediate values reached while switching between activities.
                        activityStack.remove(activity);
                        foregroundCount--;
                        sendForegroundCount();
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                        Log.v("activity", "onActivitySaveInstanceState:"+activity.getClass().getCanonicalName());
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        Log.v("activity", "onActivityDestroyed:"+activity.getClass().getCanonicalName());
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        WindowToast.dismissForActivity(activity);
                        // Compared so that a newer current activity is not cleared when an older
                        // one is destroyed.
                        if (currentActivity == activity) {
                            currentActivity = null;
                        }
                        // The binding is tied to the activity that called init; destroying it
                        // unbinds a connected service and drops the service reference.
                        if (activity == bindContext && serviceConnection != null) {
                            bindContext.unbindService(serviceConnection);
                            serviceConnection = null;
                            service = null;
                            Log.e("IPC", "unbindService");
                        }
                    }
                });
            }
        }

        // The config manager must be initialized before its addPushTokenListener method is called.
        configManager.init(config);

        try {
            configManager.callMethod("addPushTokenListener", null, new IResultCallback() {
                @Override
                public IBinder asBinder() {
                    return null;
                }

                @Override
                public void onResult(int code, String error, String data) throws RemoteException {
                    Log.v("point", "data=" + data);
                    // Only a success code with non-empty data is taken as a token. It is sent
                    // right away if the service is connected; otherwise onServiceConnected sends
                    // it later.
                    if (code == 0 && !TextUtils.isEmpty(data)) {
                        Log.e("point", "^^^^^^^^^push token^^^^^^:" + data);
                        pushToken = data;
                        sendPushToken();
                    } else {
                        Log.e("point", "code=" + code + ",error=" + error);
                        Log.e("point", "data=" + data);
                    }
                }
            });
        } catch (RemoteException e) {
            Log.e("point", e.getMessage());
        }
    }

    /**
     * Order matters: the handler and bind context are stored, initConfig runs (and may throw), and
     * only then is the bind started. The service stays null until the connection arrives
     * asynchronously.
     */
    public static void init(BugoConfig config, BugoEventHandler eventHandler) {
        SdkCore.eventHandler = eventHandler;
        SdkCore.bindContext = config.getContext();

        initConfig(config);

        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Log.e("IPC", "onServiceConnected");
                service = BugoSdk2.Stub.asInterface(iBinder);
                // Stored only on connection, so destroying the bind activity unbinds only a
                // connection that actually connected.
                serviceConnection = this;
                try {
                    // After bind, the foreground count, push token and launch extra are replayed,
                    // since they may have been set or changed before the connection existed.
                    service.bind(eventListener, configManager);
                    sendForegroundCount();
                    sendPushToken();
                    sendLaunchBi();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Log.e("IPC", "onServiceDisconnected");
                // Both fields are cleared, so every SDK call becomes a no-op until
                // onServiceConnected runs again.
                serviceConnection = null;
                service = null;
            }
        };

        // BIND_AUTO_CREATE creates the service if it is not already running.
        boolean bindSuccess = bindContext.bindService(new Intent(bindContext, BugoService.class), connection, Context.BIND_AUTO_CREATE);
        if (bindSuccess) {
            Log.e("IPC", "bindSuccess");
        } else {
            Log.e("IPC", "bind Fail");
            bindContext.unbindService(connection);
        }
    }

    public static void callMethod(String method, String jsParams, final BugoCallback callback) {
        BugoCallbackWrapper callbackWrapper;
        if (service != null) {
            // A null callback is passed on as null rather than being wrapped.
            if (callback == null) {
                callbackWrapper = null;
            } else {
                callbackWrapper = new BugoCallbackWrapper(callback);
            }
            try {
                service.registerEvent(method, jsParams, callbackWrapper);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On connect this can send a null tag if no push token has arrived yet.
     */
    private static void sendPushToken() {
        if (service != null) {
            try {
                service.setTag(pushToken);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private static void sendLaunchBi() {
        if (service != null) {
            try {
                // Sends the launch extra, possibly null, through unbindKey.
                service.unbindKey(launchBi);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pushes the current foreground count through setLevel.
     */
    private static void sendForegroundCount() {
        if (service != null) {
            try {
                service.setLevel(foregroundCount);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
