/*
 * Shows a centered Android toast holding a ToastView with a message and an optional status icon.
 * makeText only builds it; setIconType both picks the icon and shows the toast, so nothing appears
 * until it is called.
 */
package com.netease.bugo.sdk.ui.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.bugo.sdk.R;

public class ImageToast {
    private Toast toast;
    private ToastView contentView;

    @SuppressLint("InflateParams")
    private ImageToast(Context context, CharSequence text, int duration) {
        contentView = new ToastView(context);
        contentView.setText(text);
        toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(contentView);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public static ImageToast makeText(Context context, CharSequence text, int duration) {
        return new ImageToast(context, text, duration);
    }

    private void showNoIcon() {
        // Resources.ID_NULL is passed to request no image.
        contentView.setImageResource(Resources.ID_NULL);
        toast.show();
    }

    private void showInfoIcon() {
        contentView.setImageResource(R.drawable.bugo_icon_96_info);
        toast.show();
    }

    private void showWrongIcon() {
        contentView.setImageResource(R.drawable.bugo_icon_96_wrong);
        toast.show();
    }

    private void showRightIcon() {
        contentView.setImageResource(R.drawable.bugo_icon_96_right);
        toast.show();
    }

    public void setIconType(int iconType) {
        // Codes are 0 none, 1 info, 2 wrong and 3 right, and any other value falls back to no
        // icon; each case also calls show.
        switch (iconType) {
            case 0:
                showNoIcon();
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
                showNoIcon();
        }
    }
}
