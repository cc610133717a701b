/*
 * Pins WebActivity2 to landscape. getScreenOrientation reports SCREEN_ORIENTATION_LANDSCAPE. When
 * the configuration is not landscape, resetScreenOrientation requests sensor landscape, so either
 * landscape side is still allowed.
 */
package com.netease.bugo.sdk.ui.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;

public class WebSystemLandActivity extends WebActivity2 {


    @Override
    protected void resetScreenOrientation() {
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("orientation", "重置屏幕方向");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public int getScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }


}
