/*
 * Shows an update prompt with scrollable release text and one button that downloads the update
 * through the system DownloadManager and draws the progress inside the button. The static start
 * method chooses the landscape or portrait subclass and passes the text, url, force flag and a
 * registered callback key as Intent extras. onCreate reads them back, builds the views and wires
 * the button to startDownload. startDownload enqueues once and starts a 250 ms timer whose ticks
 * call refreshProgress. That method reads the download row, updates the clip level, the label and
 * which of two button images shows, and stops the timer on success or failure.
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.download.DownloadHelper;
import com.netease.bugo.sdk.ui.FontManager;
import com.netease.bugo.sdk.ui.view.ScrollViewEx;
import com.netease.bugo.sdk.util.DisplayUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.keplerproject.luajava.LuaObject;

/**
 * Base for the orientation-specific update screens that start chooses between; all the behaviour
 * is defined here.
 */
public class UpdateBaseActivity extends BaseActivity {

    private String url;
    private String text;
    /**
     * When true, back presses are swallowed and the close button is hidden, so the download button
     * is the only control left.
     */
    private boolean forceUpdate = false;
    private View closeButton;
    private View mask;
    private boolean maskShown = false;
    private ScrollViewEx scrollView;
    private TextView updateText;
    private ImageView buttonBg;
    private ImageView buttonBackground;
    private TextView buttonText;
    /**
     * Clip level runs from 0 to 10000, so progress is scaled by 10000 rather than 100 before it is
     * applied.
     */
    private ClipDrawable progressDrawable;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };
    /**
     * Zero means no download is in progress. startDownload enqueues only while it is zero, and a
     * failure resets it so a tap retries. Success leaves it set, so later taps do nothing.
     */
    private long downloadId = 0;
    /**
     * The polling subscription; it is held so that cancelProgressTimer can stop it.
     */
    private Disposable disposable;
    /**
     * Resolved in onCreate from the registry key and cleared after its first call, so a result is
     * reported at most once.
     */
    private BugoSdk.JsCallback callback;
    /**
     * Disposes only a live subscription, so it can be called repeatedly, including when no timer
     * was ever started.
     */
    private void cancelProgressTimer() {

        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
    /**
     * Orientation 0 selects the landscape screen and anything else selects portrait. Only the
     * string key returned by putObject goes into the Intent; onCreate turns it back into
     * the callback with getObject.
     */
    public static void start(Context context, LuaObject callback, Object target, String vid, String text, String url, boolean force) {

        Intent intent;
        if (BugoSDK.getInstance().getScreenOrientation() == 0) {
            intent = new Intent(context, UpdateLandActivity.class);
        } else {
            intent = new Intent(context, UpdatePortActivity.class);
        }

        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("param_vid", vid);
        intent.putExtra("param_text", text);
        intent.putExtra("param_url", url);
        intent.putExtra("param_force", force);
        // Wraps both callback forms in a single JsCallback, so the screen holds one object to
        // call.
        intent.putExtra("param_cb", BugoSdk.getInstance().putObject(new BugoSdk.JsCallback(target, callback)));

        context.startActivity(intent);
    }

    private void startDownload(String url) {

        if (0 == downloadId) {
            // The id returned here is what refreshProgress filters its query by.
            downloadId = DownloadHelper.getInstance().enqueue(this, url, "更新");
            // Disposes any earlier subscription before creating a new one, so only one timer polls
            // at a time.
            cancelProgressTimer();
            // poll the download progress every 250ms on the main thread
            disposable = Observable.interval(250, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            refreshProgress();
                                        }
                                    });
        }
    }

    /**
     * Called on the main thread by each timer tick. For example, 512 of 2048 bytes while running
     * gives percent 512*100/2048 = 25 and clip level 512*10000/2048 = 2560.
     */
    private void refreshProgress() {
        if (0 == downloadId) {
            cancelProgressTimer();
            return;
        }

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = DownloadHelper.getInstance().getDownloadManager().query(query);

        // If no row matches the id, nothing on screen changes, but the cursor is still closed
        // below.
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            long downloadSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            Log.e("update", "status:" + status + ",进度=" + downloadSoFar + "/" + totalSize);

            switch (status) {
                case DownloadManager.STATUS_PAUSED: {
                    long percent = 0;
                    // Percent and level stay 0 until the total size is known to be positive.
                    if (totalSize > 0) {
                        percent = downloadSoFar * 100 / totalSize;
                    }

                    progressDrawable.setLevel(totalSize > 0 ? (int) (downloadSoFar * 10000 / totalSize) : 0);
                    buttonText.setText("下载暂停 " + percent + "%");
                    buttonBg.setVisibility(View.VISIBLE);
                    buttonBackground.setVisibility(View.INVISIBLE);
                }
                break;
                // Fills the bar and stops polling. downloadId is kept, so further taps do not
                // enqueue a second download.
                case DownloadManager.STATUS_SUCCESSFUL: {
                    buttonText.setText("下载中 100%");
                    progressDrawable.setLevel(10000);
                    buttonBg.setVisibility(View.VISIBLE);
                    buttonBackground.setVisibility(View.INVISIBLE);

                    cancelProgressTimer();

                }
                break;
                // Swaps back to the plain button image and clears downloadId, so the next tap
                // enqueues a fresh download.
                case DownloadManager.STATUS_FAILED: {
                    progressDrawable.setLevel(10000);
                    buttonText.setText("下载失败，请点击重试");
                    buttonBg.setVisibility(View.INVISIBLE);
                    buttonBackground.setVisibility(View.VISIBLE);

                    cancelProgressTimer();
                    downloadId = 0;
                }
                break;

                case DownloadManager.STATUS_RUNNING: {
                    long percent = 0;
                    if (totalSize > 0) {
                        percent = downloadSoFar * 100 / totalSize;
                    }

                    progressDrawable.setLevel(totalSize > 0 ? (int) (downloadSoFar * 10000 / totalSize) : 0);

                    buttonText.setBackground(null);
                    buttonText.setText("下载中 " + percent + "%");
                    buttonBg.setVisibility(View.VISIBLE);
                    buttonBackground.setVisibility(View.INVISIBLE);
                }
                break;

                // Queued but not started yet, so the bar is shown empty at level 0.
                case DownloadManager.STATUS_PENDING: {

                    progressDrawable.setLevel(0);

                    buttonText.setText("下载中 0%");
                    buttonBg.setVisibility(View.VISIBLE);
                    buttonBackground.setVisibility(View.INVISIBLE);

                }
                break;
            }
        }

        // Runs on every path, including when no row was found.
        cursor.close();
    }

    @Override
    protected void onDestroy() {
        // A screen closed while the download runs stops polling it.
        cancelProgressTimer();
        super.onDestroy();
    }

    @Override
    public void finish() {

        super.finish();
        // Called after super.finish() to suppress the exit animation.
        overridePendingTransition(0, 0);
    }

    /**
     * A forced update ignores back entirely. Otherwise it reports false once, then closes.
     */
    @Override
    public void onBackPressed() {
        if (!forceUpdate) {

            if (null != callback) {
                callback.call(new Object[]{false});
                callback = null;
            }

            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Suppresses the enter animation, matching finish().
        overridePendingTransition(0, 0);

        text = getIntent().getStringExtra("param_text");
        forceUpdate = getIntent().getBooleanExtra("param_force", false);
        url = getIntent().getStringExtra("param_url");

        // It may be null, which onBackPressed checks for.
        callback = (BugoSdk.JsCallback) BugoSdk.getInstance().getObject(getIntent().getStringExtra("param_cb"));

        setContentView(R.layout.ddl_activity_update);

        updateText = findViewById(R.id.ddl_update_text);

        updateText.setText(text);


        mask = findViewById(R.id.ddl_update_mask);
        scrollView = findViewById(R.id.ddl_update_wrapper);
        // After layout, text taller than 96 dp (144 dp on large screens) is capped at that height,
        // shows the fade mask and gets a scroll listener. While the text fits, this listener stays
        // registered and checks again on every layout pass.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int heightHint = DisplayUtils.isLargeScreen(UpdateBaseActivity.this) ? 144 : 96;
                if (scrollView.getHeight() > DisplayUtils.dp2px(UpdateBaseActivity.this, heightHint)) {

                    ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                    params.height = DisplayUtils.dp2px(UpdateBaseActivity.this, heightHint);
                    scrollView.setLayoutParams(params);

                    mask.setVisibility(View.VISIBLE);
                    maskShown = true;

                    // Removed only after capping; once the height equals the cap, the condition
                    // above could no longer be true anyway.
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    scrollView.setScrollViewListener(new ScrollViewEx.ScrollListener() {
                        @Override
                        public void onScrollPositionChanged(int l, int t, int oldl, int oldt) {

                            // The last child's bottom minus the viewport height is the maximum
                            // scroll. For example, a bottom of 800 and a height of 288 give 512,
                            // so a scrollY of 505 is within 10 and hides the mask.
                            View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                            Log.e("air", "getScrollY=" + scrollView.getScrollY());
                            Log.e("air", "getBottom=" + (view.getBottom() - scrollView.getHeight()));

                            // hide the mask once the text is scrolled to the bottom
                            mask.setVisibility(Math.abs(scrollView.getScrollY() - (view.getBottom() - scrollView.getHeight())) < 10 ? View.INVISIBLE :
                                    View.VISIBLE);
                        }
                    });
                }
            }
        });

        View buttonWrapper = findViewById(R.id.ddl_update_btn);
        buttonBg = findViewById(R.id.ddl_update_btn_bg);
        buttonBackground = findViewById(R.id.ddl_btn_bg);
        // The layout must give this image a ClipDrawable, or this cast fails.
        progressDrawable = (ClipDrawable) buttonBg.getDrawable();
        // Starts at full level, so the progress image shows fully whenever it first becomes
        // visible.
        progressDrawable.setLevel(10000);
        buttonText = findViewById(R.id.ddl_update_btn_txt);
        FontManager.getInstance().applyFont(buttonText);
        buttonText.setText("立即更新");
        // In the idle state the plain background shows and the progress image is hidden;
        // refreshProgress swaps the two.
        buttonBg.setVisibility(View.INVISIBLE);
        buttonBackground.setVisibility(View.VISIBLE);
        buttonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps while a download is active do nothing, because startDownload checks
                // downloadId.
                startDownload(url);
            }
        });

        closeButton = findViewById(R.id.dialog_close_btn);
        // Together with the swallowed back press, hiding the close button leaves a forced update
        // screen with no way to dismiss it.
        if (forceUpdate) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes through onBackPressed so the false result is reported the same way as
                    // a hardware back press.
                    onBackPressed();
                }
            });
        }
    }
}
