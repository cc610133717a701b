/*
 * Keeps the system bars hidden in immersive-sticky mode for every SDK activity built on it.
 * onPostCreate reads the navigation-stable extra from the intent, hides the bars, and installs a
 * visibility listener. That listener calls the subclass hook and hides the bars again one second
 * later. onWindowFocusChanged also hides them whenever focus comes back. Every path goes through
 * hideBottomUIMenu, which only writes flags that differ from the current ones.
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class BaseActivity extends Activity {

    /**
     * Intent extra key; a true value selects the layout-stable set of flags in hideBottomUIMenu.
     */
    protected static final String PARAM_NAVIGATION_STABLE = "param_navigation_stable";

    /**
     * Stays false until onPostCreate reads the extra, so any earlier hideBottomUIMenu call uses
     * the plain set of flags.
     */
    private boolean mIsNavigationStable = false;

    /**
     * The window's android.R.id.content frame; it is null until onPostCreate assigns it.
     */
    FrameLayout contentFrame;
    protected void hideBottomUIMenu() {
        View decorView = this.getWindow().getDecorView();
        int newUiOptions;
        // In the stable set, the LAYOUT_* flags lay content out as if the bars were absent, so it
        // does not shift when they appear. The plain set only hides the bars.
        if (mIsNavigationStable) {
            newUiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            newUiOptions = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        // Comparing first means the repeated calls from focus changes and timers do nothing once
        // the flags are already in place.
        if (newUiOptions != decorView.getSystemUiVisibility()) {
            Log.e("ui_nav", getClass().getCanonicalName() + ":setSystemUiVisibility:"+newUiOptions + ",old="+decorView.getSystemUiVisibility() );
            decorView.setSystemUiVisibility(newUiOptions);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("activity", "baseActivy:");
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Read before the first hideBottomUIMenu call so that this call already uses the requested
        // set of flags.
        mIsNavigationStable = getIntent().getBooleanExtra(PARAM_NAVIGATION_STABLE, false);
        Log.e("ui_nav", getClass().getCanonicalName() + ":mIsNavigationStable="+ mIsNavigationStable );
        Log.e("ui_nav", getClass().getCanonicalName() + ":onPostCreate" );
        hideBottomUIMenu();

        contentFrame = findViewById(android.R.id.content);
        contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

            }
        });

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Fires on every visibility change, not only when the bars appear. The
                        // delayed hide is harmless when nothing changed, because hideBottomUIMenu
                        // compares before writing.
                        BaseActivity.this.onSystemUiVisibilityChange(visibility);
                        Log.e("ui_nav", getClass().getCanonicalName() + ":onSystemUiVisibilityChange=" + visibility );
                            // re-hide the system bars one second after any visibility change
                            Observable.timer(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            Log.e("ui_nav", BaseActivity.this.getClass().getCanonicalName() + ":onSystemUiVisibilityChange");
                                            hideBottomUIMenu();
                                        }
                                    });
                    }
                });
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Subclass hook that receives each visibility value the decor view reports; it does nothing
     * here.
     */
    protected void onSystemUiVisibilityChange(int visibility) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog closes, may leave the bars visible, so they
        // are hidden again here.
        if(hasFocus) {
            Log.e("ui_nav", getClass().getCanonicalName() + ":onWindowFocusChanged"  );
            hideBottomUIMenu();
        }
    }
}
