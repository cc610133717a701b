/*
 * Receives an activity result, with the receiving Activity passed alongside the request code,
 * result code and Intent.
 */
package com.netease.bugo.pointsdk.common.interfaces;

import android.app.Activity;
import android.content.Intent;

public interface IActivityResult {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
