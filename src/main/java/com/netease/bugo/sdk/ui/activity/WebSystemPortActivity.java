/*
 * Pins WebActivity2 to portrait. getScreenOrientation reports SCREEN_ORIENTATION_PORTRAIT.
 * resetScreenOrientation requests portrait only when the configuration differs, so an
 * already-portrait screen triggers no change.
 */
package com.netease.bugo.sdk.ui.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;

public class WebSystemPortActivity extends WebActivity2 {

    @Override
    protected void resetScreenOrientation() {
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            Log.e("orientation", "重置屏幕方向");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public int getScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
