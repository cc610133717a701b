package com.netease.bugo.sdk.core;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * The translucent mask that the SDK lays over the app's activities: setEnabled records the wish,
 * apply adds or removes the mask view on one activity's decor view.
 */
class MaskManager {
    private static final String MASK_TAG = "bugo_mask";
    private boolean enabled = false;
    private int duration = 0;

    /** Answers whether the state changed; duration is the fade-in time of masks added later. */
    boolean setEnabled(boolean enabled, int duration) {
        this.duration = duration;
        if (this.enabled == enabled) {
            return false;
        }
        this.enabled = enabled;
        return true;
    }

    void apply(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View mask = decor.findViewWithTag(MASK_TAG);
        if (enabled && mask == null) {
            mask = new View(activity);
            mask.setTag(MASK_TAG);
            mask.setBackgroundColor(Color.parseColor("#80000000"));
            // Takes the touches, so the activity beneath does not get them while masked.
            mask.setClickable(true);
            mask.setAlpha(0f);
            decor.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mask.animate().alpha(1f).setDuration(duration);
        } else if (!enabled && mask != null) {
            decor.removeView(mask);
        }
    }
}
