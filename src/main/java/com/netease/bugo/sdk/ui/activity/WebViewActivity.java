/*
 * Hosts a stack of web pages in one activity, each a WebViewHolder in pages whose view sits in the
 * webview_wrapper FrameLayout. The last entry of pages is the page on screen, and currentPage
 * points at it; refreshContainer re-adds every view in list order so that page is drawn on top.
 * loadUrl must run first, because it finds the container and sets currentPage, which the bridge
 * and navigation methods dereference. showPreloadedPage pushes a preloaded page from
 * WebViewManager, and goBack pops a page by marking it -1 and moving it to the front of the list.
 */
package com.netease.bugo.sdk.ui.activity;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.web.BugoJs;
import com.netease.bugo.sdk.web.WebViewHolder;
import com.netease.bugo.sdk.web.WebViewManager;
import com.netease.bugo.sdk.web.client2.DefaultWebViewBuilder;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

public abstract class WebViewActivity extends BaseWebActivity {
    /**
     * Ordered bottom to top: status 0 marks a live page and -1 a page retired by goBack, which
     * stays in the list near index 0.
     */
    private ArrayList<WebViewHolder> pages = new ArrayList<>();
    private WebViewHolder currentPage;
    private FrameLayout webContainer;
    private WebViewManager.ViewFactory webClientFactory = new DefaultWebViewBuilder();


    // Switches to a preloaded page matching the url, if the request comes from a page being shown.
    @Override
    boolean showPreloadedPage(View webview, String url) {
        // Only a live page (status 0) that owns the calling view may trigger a switch; a request
        // from any other view returns false at once.
        boolean isShownPage = false;
        for (WebViewHolder page : pages) {
            if (page.status == 0 && page.view == webview) {
                isShownPage = true;
                break;
            }
        }
        if (!isShownPage) {
            return false;
        }
        boolean found = false;
        WebViewHolder page = takePreloadedPage(url, WebViewManager.FACTORY_TBS_WEBVIEW);
        if (page != null) {
            currentPage = page;
            found = true;
        }
        if (found) {
            Log.v("webview", "显示预载入url" + currentPage.uri.toString());
            // Removing and then re-adding moves the holder to the end without creating a
            // duplicate, so the end of the list is still the visible page.
            pages.remove(currentPage);
            pages.add(currentPage);
            refreshContainer();
        }
        return found;
    }

    private void refreshContainer() {
        // Rebuilds the children so FrameLayout z-order matches list order; retired views are
        // re-added too, beneath the live ones.
        webContainer.removeAllViews();
        for (WebViewHolder page : pages) {
            webContainer.addView(page.view);
        }
    }

    @Override
    void loadUrl(String url) {
        // findViewById needs the content view from getLayoutRes to be set before this call.
        webContainer = findViewById(R.id.webview_wrapper);
        WebViewHolder preload = WebViewManager.getInstance().findPreloaded(url, WebViewManager.FACTORY_TBS_WEBVIEW);
        // With no preloaded page, a fresh WebView is attached full-size, wired by the factory to a
        // new client and BugoJs, and tagged as a TBS page; otherwise the preloaded holder is
        // reused, marked live and given this activity.
        if (preload == null) {
            WebViewHolder item = new WebViewHolder();
            item.status = 0;
            item.uri = Uri.parse(url);
            item.client = webClientFactory.createClient();
            item.js = new BugoJs();
            WebView webview = new WebView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            webContainer.addView(webview, params);
            item.view = webClientFactory.createView(this, webview, item.client, item.js, url);
            item.type = WebViewManager.FACTORY_TBS_WEBVIEW;
            pages.add(item);
            bindPage(item);
            item.activity = null;
        } else {
            Log.v("webview", "找到预加载:" + url);
            preload.status = 0;
            webContainer.addView(preload.view);
            pages.add(preload);
            preload.activity = this;
            bindPage(preload);
        }
        // Both branches append to pages, so the last entry is the page just loaded.
        currentPage = pages.get(pages.size() - 1);
        // Only pages whose preload has not finished get the webview_show event.
        if (!currentPage.js.isPreloadFinish()) {
            Log.v("webview", "webview_show");
            sendEventToWeb("webview_show", "{\"url\" : \"" + url + "\"}");
        }
        ((WebView) currentPage.view).getX5WebViewExtension();

    }

    @Override
    void reloadUrl(String url) {
        if (currentPage.view != null) {
            ((WebView) currentPage.view).stopLoading();
            ((WebView) currentPage.view).loadUrl(url);
        }
    }

    @Override
    public void sendEventToWeb(String event, String data) {
        if (currentPage.view != null) {
            // Data is Base64-encoded without line breaks so it fits in one quoted JS argument, for
            // example {} becomes e30=; null data is formatted by String.format as the text null.
            String encodedData = data == null ? null : Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
            String js = String.format("javascript:bugoBridge.run('%s', '%s')", event, encodedData);
            Log.e("callback", js);
            ((WebView) currentPage.view).evaluateJavascript(js, null);
        }
    }

    @Override
    void evaluateJs(String js) {
        if (currentPage.view != null) {
            ((WebView) currentPage.view).evaluateJavascript(js, null);
        }
    }


    @Override
    public void sendCallback(String callbackId, String data) {
        if (currentPage.view != null) {
            // Same Base64 encoding as sendEventToWeb; the callback id itself is inserted unencoded.
            String encodedData = data == null ? null : Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
            String js = String.format("javascript:WVJBCallbacks['%s']('%s')", callbackId, encodedData);
            Log.v("callback", js);
            ((WebView) currentPage.view).evaluateJavascript(js, null);
        }
    }

    @Override
    int getLayoutRes() {
        return R.layout.bugo_activity_web_tbs;
    }


    @Override
    boolean canGoBack() {
        // True while the current WebView has history, or when the page beneath it is live; a
        // retired page beneath it ends back navigation.
        if (((WebView) currentPage.view).canGoBack()) {
            return true;
        } else {
            if (pages.size() >= 2 && pages.get((pages.size() - 2)).status == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    void goBack() {
        if (((WebView) currentPage.view).canGoBack()) {
            ((WebView) currentPage.view).goBack();
        } else {
            // Example: with pages [A(0), B(0)], B current and no history, B gets -1, its uri is
            // cleared, it is unregistered from WebViewManager and moved to the front, giving
            // [B(-1), A(0)] with A current. A second back from A finds B retired and does nothing.
            if (pages.size() >= 2 && pages.get((pages.size() - 2)).status == 0) {
                currentPage.status = -1;
                currentPage.uri = null;
                WebViewManager.getInstance().removeView(currentPage.view);
                pages.remove(currentPage);
                pages.add(0, currentPage);
                currentPage = pages.get(pages.size() - 1);
                refreshContainer();
            }
        }
    }

    @Override
    View getWebView() {
        return currentPage.view;
    }

    @Override
    public int getWebMode() {
        int type;
        // Returns 1 when the X5 extension object is available and 0 when it is null.
        if (((WebView) currentPage.view).getX5WebViewExtension() != null) {
            type = 1;
        } else {
            type = 0;
        }
        return type;
    }

    @Override
    protected void onDestroy() {
        // The closing event is sent before any view is destroyed, because evaluateJs needs the
        // current view alive; its data is passed raw, not Base64-encoded as in sendEventToWeb.
        evaluateJs(String.format("javascript:bugoBridge.run('%s', '%s')", "closing", ""));
        for (WebViewHolder page : pages) {
            if (page.view != null) {
                WebViewManager.getInstance().removeView(page.view);
                ((WebView) page.view).destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Timers are paused before each view's onPause; onResume reverses that order and runs
        // after super.
        for (WebViewHolder page : pages) {
            if (page.view != null) {
                ((WebView) page.view).pauseTimers();
                ((WebView) page.view).onPause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (WebViewHolder page : pages) {
            if (page.view != null) {
                ((WebView) page.view).onResume();
                ((WebView) page.view).resumeTimers();
            }
        }
    }
}
