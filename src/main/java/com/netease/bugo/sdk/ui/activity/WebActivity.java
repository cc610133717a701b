/*
 * Abstract base for SDK-driven web pages; subclasses supply the web engine through the abstract
 * load, back, orientation and JavaScript methods. onCreate reads the url, page id and a JSON extra,
 * finishes at once if the url is empty, registers under the page id, inflates the subclass layout
 * and loads the url. The view manager then drives the page through ActivityCallback: loading
 * updates, stopping the loader, events passed into the page as base64 through the bridge, back
 * handling and delayed close. With a page id, back and close go to SDK dispatch paths; without one
 * they act locally.
 */
package com.netease.bugo.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.ActivityCallback;
import com.netease.bugo.sdk.ui.view.LoadingView;
import com.netease.bugo.sdk.util.ActivityUtils;
import com.netease.bugo.sdk.util.DebugUtils;
import com.netease.bugo.sdk.web.WebViewHolder;
import com.netease.bugo.sdk.web.WebViewManager;

import org.json.JSONObject;

public abstract class WebActivity extends BaseActivity implements ActivityCallback {
    protected boolean enableOffline = true;
    protected String pageId;
    /**
     * Set from "btn_style" in the extra. A value of 1 makes the close button close the page; any
     * other value makes it go back.
     */
    protected int btnStyle = 0;
    /**
     * When the web history is empty, true lets back finish the activity and false passes the back
     * press to the SDK path "/ui/backpress".
     */
    protected boolean closeByBack = true;
    private LoadingView loadingView;
    protected ImageView closeButton;

    @Override
    public int getType() {

        return 0;
    }

    @Override
    public void onShow() {

        loadingView.stopLoading();
    }

    @Override
    public void onClose() {
        // An activity already finishing or destroyed is left alone, so a repeated close request
        // does nothing.
        if (isFinishing() || isDestroyed()) {

        } else {
            Log.e("closeview", "页面关闭");
            closeWithDelay();
        }
    }

    @Override
    public void onEvent(String eventName) {

        loadingView.updateLoading(eventName);
    }

    @Override
    public void onEvent(String eventName, String data) {

        // "change_web_extra" reconfigures this screen instead of being forwarded; every other
        // event goes to the page.
        if ("change_web_extra".equals(eventName)) {
            applyExtra(data);
            onAfterEvent();
        } else {
            sendEventToWeb(eventName, data);
        }
    }

    @Override
    public void onBack() {

        // Web history is used first; the activity itself handles back only when the history is
        // empty.
        if (canGoBack()) {
            Log.e("web", "goback");
            goBack();
        } else {
            if (closeByBack) {
                super.onBackPressed();
            } else {
                BugoSdk.getInstance().dispatch("/ui/backpress", new String[] {pageId});
            }
        }
        onAfterEvent();
    }

    protected void onAfterEvent() {

    }

    /**
     * The payload is base64-encoded with NO_WRAP so it has no quotes or line breaks inside the
     * single-quoted JS string; for example, "{}" becomes "e30=". A null payload is formatted as
     * the text null.
     */
    public void sendEventToWeb(String event, String params) {

        String data = null;
        if (params != null) {
            data = Base64.encodeToString(params.getBytes(), Base64.NO_WRAP);
        }

        Log.e("webLoad", DebugUtils.getTimeString() + " send event to web: " + event);

        evaluateJs(String.format("javascript:bugoBridge.run('%s', '%s')", event, data));
    }

    /**
     * Encoded like sendEventToWeb; callback names an entry in the page's WVJBCallbacks table.
     */
    public void sendCallback(String callback, String data) {
        String encodedData = null;
        if (data != null) {
            encodedData = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
        }
        String result = String.format("javascript:WVJBCallbacks['%s']('%s')", callback, encodedData);
        Log.v("callback", result);
        evaluateJs(result);
    }

    /**
     * The result is inserted without encoding, so the caller must pass text that fits inside a
     * single-quoted JS string.
     */
    public void sendRawCallback(String callback, String result) {

        result = String.format("javascript:WVJBCallbacks['%s']('%s')", callback, result);
        Log.v("callback", result);
        evaluateJs(result);
    }

    public abstract int getWebMode();

    public abstract int getScreenOrientation();

    /**
     * The layout must contain loading_view and btn_close, because onCreate looks both up and uses
     * them.
     */
    @LayoutRes
    abstract int getLayoutRes();

    abstract void loadUrl(String url);

    /**
     * Loads url into the page that is shown, once loadUrl has opened the first page.
     */
    abstract void reloadUrl(String url);

    abstract boolean canGoBack();

    abstract void goBack();

    abstract void resetScreenOrientation();

    abstract View getWebView();

    abstract void evaluateJs(String jsString);

    /**
     * Shows the preloaded page for url instead of loading it in webView, when webView is a page
     * shown here; true tells the caller to stop the original load.
     */
    abstract boolean showPreloadedPage(View webView, String url);

    /**
     * Takes the page that WebViewManager preloaded for url in a WebView of type into this
     * activity, shown and bound; null when there is none.
     */
    WebViewHolder takePreloadedPage(String url, int type) {
        WebViewHolder page = WebViewManager.getInstance().findPreloaded(url, type);
        if (page != null) {
            page.status = 0;
            page.activity = this;
            bindPage(page);
        }
        return page;
    }

    /**
     * Ties a page's client and bridge to this activity and its page id: a finished load refreshes
     * the close button, and a navigation to a preloaded url switches to that page.
     */
    void bindPage(WebViewHolder holder) {
        holder.client.setActivity(this);
        holder.client.setVid(pageId);
        holder.client.setListener(new WebViewManager.PageListener() {
            @Override
            public void onPageFinished() {
                onAfterEvent();
            }

            @Override
            public boolean shouldOverrideUrl(View webView, String url) {
                if (showPreloadedPage(webView, url)) {
                    onAfterEvent();
                    return true;
                }
                return false;
            }
        });
        holder.js.setActivity(this);
        holder.js.setVid(pageId);
    }

    /**
     * Runs the bridge event named function with no data.
     */
    void callJs(String function) {
        sendEventToWeb(function, null);
    }

    /**
     * Applies the extra before calling the JS function, so a changed button style or back mode is
     * already in effect when the page reacts.
     */
    public void handleEvent(String event, String params) {
        applyExtra(params);
        callJs(event);

        onAfterEvent();
    }

    // retries every 300ms until the activity is ready to be closed
    protected void closeWithDelay() {

        // prepareClose is called again on each retry for as long as shouldDelayClose stays true;
        // finish runs only once it returns false.
        if (ActivityUtils.shouldDelayClose(this)) {
            ActivityUtils.prepareClose(this);
            Handler handler = new Handler(getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    closeWithDelay();
                }
            };
            handler.postDelayed(runnable, 300);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // With a page id, back is handed to the SDK path "/g/back" and the activity does not
        // finish itself.
        if (pageId != null) {
            BugoSdk.getInstance().dispatch("/g/back", new String[]{pageId});
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.e("login", "-------onCreate-------" + DebugUtils.getTimeString());
        Intent intent = getIntent();

        String url = intent.getStringExtra("param_url");
        boolean enableOffline = intent.getBooleanExtra("param_enable_offline", true);
        pageId = intent.getStringExtra("param_page_id");
        applyExtra(intent.getStringExtra("param_extra"));

        // An empty url finishes before registration or layout, so nothing else is set up.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // Only pages with an id are registered; onDestroy uses the same condition to unregister.
        if (this.pageId != null && BugoSdk.getInstance().getViewManager() != null) {
            BugoSdk.getInstance().getViewManager().addView(pageId, this);
        }

        this.enableOffline = enableOffline;
        this.enableOffline = true;
        setContentView(getLayoutRes());

        // Applied after setContentView, once the window has its content.
        ActivityUtils.ActivityStatusBar.apply(this);

        loadingView = findViewById(R.id.loading_view);
        closeButton = findViewById(R.id.btn_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Style 1 closes through the SDK path "/g/close", or finishes directly if there is
                // no page id.
                if (btnStyle == 1) {  // 关闭页面
                    if (WebActivity.this.pageId != null) {
                        BugoSdk.getInstance().dispatch("/g/close", new String[]{WebActivity.this.pageId});
                    } else {
                        finish();
                    }
                } else {  // 页面回退
                    onBackPressed();
                }
            }
        });

        loadUrl(url);
    }

    /**
     * A null extra, missing keys or invalid JSON leave the current values unchanged; for example,
     * {"btn_style":1} changes only btnStyle.
     */
    protected void applyExtra(String extra) {
        if (extra == null) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(extra);
            if (obj.has("android_close_by_back")) {
                closeByBack = obj.getBoolean("android_close_by_back");
            }

            if (obj.has("btn_style")) {
                btnStyle = obj.getInt("btn_style");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        Log.e("login", "-------onStart-------" + DebugUtils.getTimeString());
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate has loaded the url.
        resetScreenOrientation();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (pageId != null && BugoSdk.getInstance().getViewManager() != null) {
            BugoSdk.getInstance().getViewManager().removeView(pageId, this);
        }
        // Tells the SDK the page has closed after unregistering it, on every destroy.
        BugoSdk.getInstance().dispatch("/ui/close", new String[]{pageId});
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default close transition with the slide-up exit animation.
        overridePendingTransition(0, R.anim.activity_up_out);
    }
}
