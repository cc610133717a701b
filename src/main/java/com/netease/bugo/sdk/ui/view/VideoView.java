/*
 * Wraps a MediaPlayer so a caller can set a path, ask to play, and pause or resume with the host's
 * lifecycle. The player, the surface and two flags are shared state. prepared is set by the async
 * prepare callback and playRequested by startPlayback, and whichever of the two comes last starts
 * the video. The surface callbacks attach and detach the display as the surface comes and goes,
 * whether that happens before or after setVideoPath.
 */
package com.netease.bugo.sdk.ui.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays one video on a MediaPlayer drawn into this surface. A path starting with "assets://"
 * names a file in the app's assets. Playback starts once the player is prepared and
 * startPlayback was asked for; a file that cannot be opened is reported to the error listener
 * as MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String ASSETS = "assets://";

    private MediaPlayer player;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    /**
     * Guards every start, pause and isPlaying call, because a MediaPlayer that is not yet prepared
     * rejects them.
     */
    private boolean prepared = false;
    /**
     * releasePlayback does not clear this, so after one startPlayback each later path plays as
     * soon as it is prepared.
     */
    private boolean playRequested = false;
    /**
     * Kept so that a player made after the surface exists can still be given it.
     */
    private SurfaceHolder surface;

    public VideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setVideoPath(String path) {
        // Any previous player is released first, so only one player is alive at a time.
        releasePlayback();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (playRequested) {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false when there is no listener makes MediaPlayer go on to call the
                // completion listener.
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
        try {
            if (path.startsWith(ASSETS)) {
                AssetFileDescriptor afd = getContext().getAssets().openFd(path.substring(ASSETS.length()));
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // MediaPlayer keeps its own reference to the descriptor, so it may be closed once
                // setDataSource returns.
                afd.close();
            } else {
                player.setDataSource(path);
            }
            if (surface != null) {
                player.setDisplay(surface);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            MediaPlayer failed = player;
            // Cleared before release so the other methods see no player; the error listener is
            // then handed the released instance.
            player = null;
            failed.release();
            if (errorListener != null) {
                errorListener.onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    public void startPlayback() {
        playRequested = true;
        if (player != null && prepared) {
            player.start();
        }
    }

    public void pausePlayback() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void resumePlayback() {
        // Checking playRequested keeps resume from starting a video that was only loaded.
        if (player != null && prepared && playRequested && !player.isPlaying()) {
            player.start();
        }
    }

    public void releasePlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
