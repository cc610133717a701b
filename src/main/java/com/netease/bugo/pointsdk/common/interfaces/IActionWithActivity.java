/*
 * An action to be run against a supplied Activity.
 */
package com.netease.bugo.pointsdk.common.interfaces;

import android.app.Activity;

public interface IActionWithActivity {
    void run(Activity activity);
}
