/*
 * Shows a toast-like ToastView as its own window through the activity's WindowManager, so it can
 * last any duration and be removed on demand. The static currentView tracks the current window
 * toast: each new toast removes the previous one if still attached, and a detach listener, the
 * delayed removal and dismissForActivity clear the reference. Construction shows the view
 * immediately; setIconType only changes the icon afterwards.
 */
package com.netease.bugo.sdk.ui.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.netease.bugo.sdk.R;

public class WindowToast {
    /**
     * Shared by all instances and activities; holds the most recently added toast view while it is
     * attached.
     */
    private static View currentView = null;
    private ToastView contentView;
    private Handler handler;

    @SuppressLint("InflateParams")
    private WindowToast(final Activity activity, CharSequence text, int duration) {
        contentView = new ToastView(activity);
        contentView.setText(text);
        // Any exception while removing the old view is printed and the reference is cleared
        // anyway, so the new toast is still added.
        if (currentView != null && currentView.isAttachedToWindow()) {
            try {
                activity.getWindowManager().removeViewImmediate(currentView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            currentView = null;
        }
        activity.getWindowManager().addView(contentView, buildLayoutParams(activity));
        currentView = contentView;
        // Whichever way the view leaves its window, the static reference is dropped, but only if
        // it still points at this view.
        currentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (currentView == v) {
                    currentView = null;
                }
            }
        });
        handler = new Handler(activity.getMainLooper());
        // duration is a postDelayed delay in milliseconds, not a Toast length constant: 2000
        // removes the view about two seconds later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Remove the toast view once the duration has passed, unless a newer toast has
                // replaced it
                if (currentView == contentView && currentView.isAttachedToWindow()) {
                    try {
                        activity.getWindowManager().removeViewImmediate(currentView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    currentView = null;
                }
            }
        }, duration);
    }

    private ViewGroup.LayoutParams buildLayoutParams(Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Not focusable, so key input and focus stay with the activity's own window.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.windowAnimations = android.R.style.Animation_Toast;
        // On Android O and later with overlay permission the view uses an application overlay
        // window; otherwise the type keeps its default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Settings.canDrawOverlays(context)) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
        }
        params.gravity = Gravity.CENTER;
        params.x = 0;
        params.y = 0;
        return params;
    }

    public static WindowToast makeText(Activity activity, CharSequence text, int duration) {
        return new WindowToast(activity, text, duration);
    }

    public static void dismissForActivity(Activity activity) {
        Log.v("toast", "onActivityDestroy  start");
        // Drops the reference only when the view was created with this activity; the view itself
        // is not removed from any window here.
        if (currentView != null) {
            Context context = currentView.getContext();
            if (context == activity) {
                Log.v("toast", "onActivityDestroy ok");
                currentView = null;
            }
        }
    }
    private void clearIcon() {
        contentView.setImageResource(Resources.ID_NULL);
    }

    private void showInfoIcon() {
        contentView.setImageResource(R.drawable.bugo_icon_96_info);
    }

    private void showWrongIcon() {
        contentView.setImageResource(R.drawable.bugo_icon_96_wrong);
    }

    private void showRightIcon() {
        contentView.setImageResource(R.drawable.bugo_icon_96_right);
    }

    public void setIconType(int iconType) {
        // Same codes as ImageToast (0 none, 1 info, 2 wrong, 3 right, anything else none), but the
        // toast is already showing, so the icon changes in place.
        switch (iconType) {
            case 0:
                clearIcon();
                break;
            case 1:
                showInfoIcon();
                break;
            case 2:
                showWrongIcon();
                break;
            case 3:
                showRightIcon();
                break;
            default:
                clearIcon();
        }
    }
}
