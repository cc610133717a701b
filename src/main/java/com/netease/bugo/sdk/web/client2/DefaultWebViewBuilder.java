/*
 * Builds or reuses a WebView, attaches the given client and JavaScript bridge, applies fixed
 * settings and starts loading the URL before returning the view. The preloaded view must be a
 * WebView, and the client must be a WebViewClient subclass such as the BugoWebViewClient that
 * createClient returns; otherwise the casts throw ClassCastException.
 */
package com.netease.bugo.sdk.web.client2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.netease.bugo.sdk.web.BugoJs;
import com.netease.bugo.sdk.web.WebViewManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class DefaultWebViewBuilder implements WebViewManager.ViewFactory {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View createView(Context ctx, View preloaded, WebViewManager.ClientConfig client, BugoJs js, String url) {

        WebView webView;
        if(preloaded != null) {
            webView = (WebView) preloaded;
        } else {
            webView = new WebView(ctx);
        }
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.setWebViewClient((WebViewClient) client);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        // The bridge receives its WebView before pages can reach it as the "bugo" object, and the
        // searchBoxJavaBridge_ interface is removed first.
        js.setWebView(webView);
        webView.addJavascriptInterface(js, "bugo");

        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setAppCacheEnabled(true);

        webSettings.setSaveFormData(false);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webSettings.setDefaultFixedFontSize(16);
        webSettings.setMinimumFontSize(8);
        webSettings.setMinimumLogicalFontSize(8);
        // A text zoom of 100 keeps page text at its designed size whatever the system font scale.
        webSettings.setTextZoom(100);

        Log.v("webview","载入："+url);
        // Loading starts here, so the caller receives a view that is already fetching the URL.
        webView.loadUrl(url);

        return webView;
    }

    @Override
    public WebViewManager.ClientConfig createClient() {
        return new BugoWebViewClient();
    }

}
