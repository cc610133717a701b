/*
 * Plays a video named in the Intent and reports the outcome to a script callback exactly once.
 * start chooses the landscape or portrait subclass and passes the vid, the video name, the
 * close-control type and a registered callback key. onCreate resolves the callback, picks the
 * close control, sets the completion and error listeners, starts playback and registers with the
 * view manager under the vid. Close, completion, error and back each call the callback with a
 * success flag and a reason, then clear it, so whichever path comes first wins. Playback follows
 * pause and resume and is released in onDestroy.
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.ui.ActivityCallback;
import com.netease.bugo.sdk.ui.view.VideoView;

import org.keplerproject.luajava.LuaObject;

/**
 * Implements ActivityCallback so the view manager can track it by vid, but every callback method
 * is empty, so manager events do not change this screen.
 */
public class VideoActivity extends BaseActivity implements ActivityCallback {

    protected View closeView;
    private BugoSdk.JsCallback callback;
    private VideoView videoView;
    private String vid;

    /**
     * Uses the extras keys "vid", "video", "type" and "callback", which onCreate reads back.
     */
    public static void start(Context context, LuaObject callback, Object target, String vid, String video, int type) {

        Intent intent;
        if (BugoSDK.getInstance().getScreenOrientation() == 0) {
            intent = new Intent(context, VideoLandActivity.class);
        } else {
            intent = new Intent(context, VideoPortActivity.class);
        }

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("vid", vid);
        intent.putExtra("video", video);
        intent.putExtra("type", type);

        intent.putExtra("callback", BugoSdk.getInstance().putObject(new BugoSdk.JsCallback(target, callback)));

        context.startActivity(intent);
    }

    /**
     * Always reports type 0.
     */
    @Override
    public int getType() {

        return 0;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onEvent(String eventName) {

    }

    @Override
    public void onEvent(String eventName, String data) {

    }

    @Override
    public void onBack() {

    }

    /**
     * Reports false with "onBackPressed" only if no other path has reported yet. Close, completion
     * and error all end here, and the null check stops a second report.
     */
    @Override
    public void onBackPressed() {

        if (callback != null) {
            callback.call(new Object[] { false, "onBackPressed" });
            callback = null;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        callback = (BugoSdk.JsCallback) BugoSdk.getInstance().getObject(getIntent().getStringExtra("callback"));

        setContentView(R.layout.bugo_activity_video);

        // Type 1 uses the image close control and any other value uses the text one; the null
        // check handles a layout without the chosen id.
        closeView = findViewById(getIntent().getIntExtra("type", 0) == 1 ? R.id.bugo_closeImage : R.id.bugo_closeText);
        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (callback != null) {
                        callback.call(new Object[]{false, "close"});
                        callback = null;
                    }

                    onBackPressed();
                }
            });
        }

        videoView = findViewById(R.id.videoView);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callback != null) {
                    callback.call(new Object[]{true, "success"});
                    callback = null;
                }

                onBackPressed();

            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (callback != null) {
                    callback.call(new Object[]{false, "mediaplayer error:" + what + "," + extra});
                    callback = null;
                }

                onBackPressed();

                // The callback is already cleared above, so any later completion callback cannot
                // report a second result.
                return false;
            }
        });



        String file = "assets://" + getIntent().getStringExtra("video");

        videoView.setVideoPath(file);
        videoView.startPlayback();

        vid = getIntent().getStringExtra("vid");
        // Registration is skipped when there is no view manager; onDestroy makes the matching
        // check before removing.
        if (BugoSdk.getInstance().getViewManager() != null) {
            BugoSdk.getInstance().getViewManager().addView(vid, this);
        }
    }

    @Override
    protected void onDestroy() {

        // Releases the player before unregistering and before super.onDestroy().
        videoView.releasePlayback();
        if (BugoSdk.getInstance().getViewManager() != null) {
            BugoSdk.getInstance().getViewManager().removeView(vid, this);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses before super.onPause(); onResume resumes only after super.onResume().
        videoView.pausePlayback();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resumePlayback();
    }

}
