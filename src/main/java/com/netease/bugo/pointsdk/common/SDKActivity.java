/*
 * Runs a caller-supplied action inside a freshly launched activity and optionally forwards that
 * activity's results. startForActivityResult stores the action and callback in static maps under a
 * random UUID and puts only that key in the intent. onCreate takes both out by the key and hands
 * the activity to the action, and onActivityResult then relays results to the callback. Transition
 * animations are suppressed on finish.
 */
package com.netease.bugo.pointsdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.netease.bugo.pointsdk.common.interfaces.IActionWithActivity;
import com.netease.bugo.pointsdk.common.interfaces.IActivityResult;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SDKActivity extends Activity {
    private IActivityResult resultCb;
    /**
     * Shared across launches. An entry lives from start until onCreate of the activity it was
     * stored for.
     */
    public static Map<String, IActionWithActivity> actionMap = new HashMap<>();
    public static Map<String, IActivityResult> resultCbMap = new HashMap<>();

    public static void start(Context context, IActionWithActivity action) {
        startForActivityResult(context, action, null);
    }

    public static void startForActivityResult(Context context, IActionWithActivity action, IActivityResult callback) {
        String key = UUID.randomUUID().toString();
        actionMap.put(key, action);
        resultCbMap.put(key, callback);
        Intent intent = new Intent(context, SDKActivity.class);
        // Needed because context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", key);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(BasePointSDK.TAG, "SDKActivity.onCreate");
        String id = getIntent().getStringExtra("id");
        // remove makes each action run at most once. A later onCreate with the same id finds
        // nothing and closes the activity without animation.
        IActionWithActivity action = actionMap.remove(id);
        if (action != null) {
            action.run(this);
        } else {
            finish();
            overridePendingTransition(0, 0);
        }
        // Taken out like the action, so the map does not keep each callback.
        this.resultCb = resultCbMap.remove(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.resultCb != null) {
            this.resultCb.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
