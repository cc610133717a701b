/*
 * Implements the dialog's web area with Android WebViews, kept as a list of WebViewHolder pages in
 * a wrapper FrameLayout. The last entry of the list is the page being shown, and currentPage
 * points to it. loadUrl adds a new or preloaded page, showPreloadedPage brings another preloaded
 * page to the top, and goBack either navigates inside the current WebView or retires it and
 * reveals the page beneath. Bridge calls run JavaScript in currentPage, while the lifecycle
 * overrides pause, resume and destroy every page.
 */
package com.netease.bugo.sdk.ui.activity;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.web.BugoJs;
import com.netease.bugo.sdk.web.WebViewHolder;
import com.netease.bugo.sdk.web.WebViewManager;
import com.netease.bugo.sdk.web.client.DefaultViewFactory;

import java.util.ArrayList;

public abstract class WebDialogWebActivity extends WebDialogFrameActivity {
    /**
     * Pages in stacking order, with the last one shown. Status 0 marks a live page, and goBack
     * sets -1 on pages it retires and moves them to the front of the list.
     */
    private ArrayList<WebViewHolder> pages = new ArrayList<>();
    private FrameLayout webWrapper;
    private WebViewHolder currentPage;
    private WebViewManager.ViewFactory clientFactory = new DefaultViewFactory();

    @Override
    boolean showPreloadedPage(View webView, String url) {
        boolean result = false;
        for (WebViewHolder page : pages) {
            if (page.status != 0) continue;
            if (page.view == webView) {
                result = true;
                break;
            }
        }
        if (!result) return false;
        WebViewHolder page = takePreloadedPage(url, WebViewManager.FACTORY_ANDROID_WEBVIEW);
        result = page != null;
        if (result) {
            currentPage = page;
        }
        if (result) {
            Log.v("webview", "显示预载入url" + currentPage.uri.toString());
            // Moving the page to the end makes it the top of the stack, and refreshPageViews
            // re-adds the views in list order so that it is drawn last.
            pages.remove(currentPage);
            pages.add(currentPage);
            refreshPageViews();
        }
        return result;
    }

    @Override
    protected void setBounds(int w, int h, int l, int t) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webWrapper.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        layoutParams.leftMargin = l;
        layoutParams.topMargin = t;
        webWrapper.setLayoutParams(layoutParams);
    }

    @Override
    void loadUrl(final String url) {
        // webWrapper is set here, so setBounds and refreshPageViews depend on loadUrl having run
        // first.
        webWrapper = findViewById(R.id.webview_wrapper);
        // Reuses a WebView preloaded for this exact URL when there is one; otherwise it builds a
        // new page with a fresh client and a BugoJs bridge.
        WebViewHolder holder = WebViewManager.getInstance().findPreloaded(url, WebViewManager.FACTORY_ANDROID_WEBVIEW);
        if (holder == null) {
            holder = new WebViewHolder();
            holder.status = 0;
            holder.uri = Uri.parse(url);
            holder.client = clientFactory.createClient();
            holder.js = new BugoJs();
            WebView w = new WebView(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            webWrapper.addView(w, layoutParams);
            holder.view = clientFactory.createView(this, w, holder.client, holder.js, url);
            holder.type = WebViewManager.FACTORY_ANDROID_WEBVIEW;
            pages.add(holder);
            bindPage(holder);
            holder.activity = null;
        } else {
            Log.v("webview", "找到预加载:" + url);
            holder.status = 0;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            webWrapper.addView(holder.view, layoutParams);
            pages.add(holder);
            holder.activity = this;
            bindPage(holder);
        }
        // Both branches append to pages, so the last entry is the holder just added.
        currentPage = pages.get(pages.size() - 1);
        sendEventToWeb("webview_show", "{\"url\" : \"" + url + "\"}");
    }

    @Override
    void reloadUrl(String url) {
        // Stops any load in progress before loading the URL again in the current page's WebView.
        if (currentPage.view != null) {
            ((WebView) currentPage.view).stopLoading();
            ((WebView) currentPage.view).loadUrl(url);
        }
    }

    @Override
    public void sendEventToWeb(String event, String parameter) {
        if (currentPage.view != null) {
            // The parameter is Base64-encoded without line breaks so it can sit inside a
            // single-quoted JS string; a null parameter formats as the text null.
            String content = String.format("javascript:bugoBridge.run('%s', '%s')", event, parameter == null ? null : Base64.encodeToString(parameter.getBytes(), Base64.NO_WRAP));
            Log.e("callback", content);
            ((WebView) currentPage.view).evaluateJavascript(content, null);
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
            // Uses the same Base64 encoding as sendEventToWeb and calls the JS callback registered
            // under callbackId.
            String content = String.format("javascript:WVJBCallbacks['%s']('%s')", callbackId, data == null ? null : Base64.encodeToString(data.getBytes(), Base64.NO_WRAP));
            Log.v("callback", content);
            ((WebView) currentPage.view).evaluateJavascript(content, null);
        }
    }

    @Override
    int getLayoutRes() {
        return R.layout.bugo_activity_webdialog_tbs;
    }

    @Override
    boolean canGoBack() {
        // True when the WebView has history of its own, or when the page beneath it in the stack
        // is still live (status 0).
        return ((WebView) currentPage.view).canGoBack() || (pages.size() >= 2 && pages.get(pages.size() - 2).status == 0);
    }

    @Override
    void goBack() {
        if (((WebView) currentPage.view).canGoBack()) {
            ((WebView) currentPage.view).goBack();
        } else if (pages.size() >= 2 && pages.get(pages.size() - 2).status == 0) {
            // The retired page is removed from the manager and kept at index 0 with status -1. For
            // example, [A, B] becomes [B(-1), A], and canGoBack then finds status -1 at index
            // size-2 and returns false.
            currentPage.status = -1;
            currentPage.uri = null;
            WebViewManager.getInstance().removeView(currentPage.view);
            pages.remove(currentPage);
            pages.add(0, currentPage);
            currentPage = pages.get(pages.size() - 1);
            refreshPageViews();
        }
    }

    @Override
    View getWebView() {
        return currentPage.view;
    }

    private void refreshPageViews() {
        // Re-adds every page's view, including retired ones at index 0, so list order decides
        // which view is on top.
        webWrapper.removeAllViews();
        for (WebViewHolder page : pages) {
            webWrapper.addView(page.view);
        }
    }

    @Override
    public int getWebMode() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        // Sends the closing event while the current WebView still exists, before the loop below
        // destroys every page.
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
        // pauseTimers affects all WebViews in the process, not only this page; it is paired with
        // resumeTimers in onResume.
        for (WebViewHolder page : pages) {
            if (page.view != null) {
                WebView w = (WebView) page.view;
                w.pauseTimers();
                w.onPause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // On resume, super runs first and the views are restored afterwards, the reverse of
        // onPause's order.
        super.onResume();
        for (WebViewHolder page : pages) {
            if (page.view != null) {
                ((WebView) page.view).onResume();
                ((WebView) page.view).resumeTimers();
            }
        }
    }
}
