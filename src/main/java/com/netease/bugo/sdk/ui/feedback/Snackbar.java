/*
 * Shows a bar with a text and a button at the bottom centre of an activity, 24dp above the edge,
 * and removes it after a set time. The view is attached to the activity's decor view in the
 * constructor, so showing needs no further call; a timer then calls dismiss on the main thread.
 * dismiss detaches the view, cancels a pending timer and reports to the listener, which also gets
 * button clicks.
 */
package com.netease.bugo.sdk.ui.feedback;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.FontManager;
import com.netease.bugo.sdk.util.DisplayUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class Snackbar {

    private TextView contentView;
    private TextView button;
    private View root;
    private Listener listener;
    private Activity activity;
    private Disposable timer;

    public Snackbar(Activity activity, String content, String buttonText, int duration, final Listener listener) {

        root = LayoutInflater.from(activity).inflate(R.layout.bugo_snackbar, null, false);
        contentView = root.findViewById(R.id.snack_content);
        button = root.findViewById(R.id.snack_btn);
        FontManager.getInstance().applyFont(button);
        contentView.setText(content);
        button.setText(buttonText);

        this.listener = listener;

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction();
                }
            }
        });

        this.activity = activity;
        ((FrameLayout) activity.getWindow().getDecorView()).addView(root);
        // The root was inflated without a parent and has no params until addView gives it default
        // FrameLayout ones, so this read must follow addView.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) root.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.bottomMargin = DisplayUtils.dp2px(activity, 24);
        root.setLayoutParams(layoutParams);

        // For example, a duration of 3000 removes the bar 3 seconds after construction unless
        // dismiss is called first.
        timer = Observable.timer(duration, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // Cleared first so dismiss does not dispose the timer that is firing.
                timer = null;
                dismiss();
            }
        });
    }

    public void dismiss() {

        ((FrameLayout) activity.getWindow().getDecorView()).removeView(root);

        if (timer != null) {
            timer.dispose();
        }

        if (listener != null) {
            listener.onDismiss(this);
        }
    }

    public interface Listener {
        void onAction();

        void onDismiss(Snackbar snackbar);
    }
}
