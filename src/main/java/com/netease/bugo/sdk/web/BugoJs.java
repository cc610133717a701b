/*
 * Exposes the bridge object that a page calls from JavaScript. Query methods report page state
 * (whether an activity is attached, web mode, orientation, device level, OS code), saveImageFile
 * writes a base64 data URL to a file, and run forwards page events. A preloaded bridge starts with
 * no activity or view and gets them later through the setters, so every query falls back to a
 * default while activity is null. Replies to the activity and event dispatch are moved onto the
 * main thread, since bridge methods are not called on it.
 */
package com.netease.bugo.sdk.web;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.ui.activity.WebActivity;
import com.netease.bugo.sdk.util.DebugUtils;
import com.netease.bugo.sdk.util.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * SDK和h5的JS通信处理类
 */
public class BugoJs {

    /**
     * Holds the result of the last isPageShow call, so it turns back to false if the page polls
     * while no activity is attached.
     */
    private boolean isPreloadFinish = false;

    /**
     * Default only until a constructor runs; both constructors replace it with the level from the
     * SDK config.
     */
    private int deviceLevel = 300;

    public boolean isPreloadFinish() {
        return isPreloadFinish;
    }

    public void setActivity(WebActivity activity) {
        this.activity = activity;
    }

    public void setVid(String vid) {
        this.vid = vid;
        Log.v("webview", "预载入vid:" + this.vid);
    }

    public void setWebView(View webView) {
        this.webView = webView;
    }

    /**
     * Constructor for preloading: vid, activity and web view are supplied later through the
     * setters.
     */
    public BugoJs() {
        deviceLevel = BugoSdk.getInstance().getConfig().getDeviceLevel();
    }

    public BugoJs(String vid, WebActivity activity, View webView) {
        this.vid = vid;
        this.activity = activity;
        this.webView = webView;
        deviceLevel = BugoSdk.getInstance().getConfig().getDeviceLevel();
    }

    /**
     * Besides answering the page, this updates isPreloadFinish, so the page's first poll after an
     * activity is attached marks the preload finished.
     */
    @JavascriptInterface
    public boolean isPageShow() {
        Log.v("webview", "isPageShow:" + (activity!=null));
        isPreloadFinish = activity!=null;
        return activity != null;
    }

    /**
     * 返回页面的TBS状态，没有页面时返回-1
     */
    @JavascriptInterface
    public int isTBS() {
        if (activity != null) {
            return activity.getWebMode();
        }
        return -1; //默认
    }

    /**
     * 返回页面方向，没有页面时返回0
     */
    @JavascriptInterface
    public int page_orientation() {
        if(activity != null){
            return activity.getScreenOrientation();
        }
        return 0;
    }
    @JavascriptInterface
    public int deviceLevel() {
        return deviceLevel;
    }

    @JavascriptInterface
    public int sdkOS() {
        return 1;
    }

    /**
     * Expects a data URL such as "data:image/png;base64,<payload>", and decodes the second
     * comma-separated segment. The bytes go to a file named by a random UUID under the
     * device-writable root. The page is then told, through the named callback, the absolute path
     * on success or an empty string on failure.
     */
    @JavascriptInterface
    public void saveImageFile(String base64data, final String sucCallback,final String failCallback) {
        if(base64data == null || base64data.isEmpty()) {
            activity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    activity.sendCallback(failCallback, "");
                }

            });
            return;
        }
        byte[] imgBytes = Base64.decode(base64data.split(",")[1], Base64.DEFAULT);
        boolean suc = true;
        String uuid = UUID.randomUUID().toString();
        File file = new File(FileUtils.getDeviceWritableRootPath(), uuid);
        // try-with-resources closes the stream even when write throws; any exception only marks
        // the save as failed.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(imgBytes);
        } catch (Exception e) {
            Log.e("web", e.getMessage());
            suc = false;
        }
        final String filePath = file.getAbsolutePath();
        // Effectively final copy so the anonymous Runnable can read the result.
        final boolean finalSuc = suc;
        activity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                activity.sendCallback(finalSuc ? sucCallback : failCallback, finalSuc?filePath:"");
            }

        });
    }

    /**
     * A 1 ms timer observed on the main thread is used to hop off the bridge thread before
     * touching the input method or the SDK. The input_focus event is handled here by forcing the
     * soft keyboard up for webView. Every other event goes to the SDK dispatcher tagged with this
     * bridge's vid.
     */
    @JavascriptInterface
    public void run(final String event, final String params) {
        Observable.timer(1, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                Log.e("webLoad", DebugUtils.getTimeString() + " send event to lua: " + event);
                if("/native/input_focus".equals(event)) {
                    if(activity != null) {
                        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(webView, InputMethodManager.SHOW_FORCED);
                    }
                } else {
                    Log.v("webview", "event:" + event + ",params:" + params + ",vid:" + vid);
                    BugoSdk.getInstance().dispatch(event, vid, params);
                }

            }
        });

    }

    /**
     * Page id attached to dispatched events; null on a preloaded bridge until setVid is called.
     */
    private String vid;
    private WebActivity activity;
    private View webView;
}
