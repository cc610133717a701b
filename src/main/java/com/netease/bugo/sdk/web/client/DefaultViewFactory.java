/*
 * Builds and configures a platform WebView for one page. It reuses a preloaded view if one is
 * given, installs the client and the bridge object, sets storage, font and viewport options, and
 * starts loading the URL before returning the view.
 */
package com.netease.bugo.sdk.web.client;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.bugo.sdk.web.BugoJs;
import com.netease.bugo.sdk.web.WebViewManager;

public class DefaultViewFactory implements WebViewManager.ViewFactory {
    @Override
    public View createView(final Context context, final View preloaded, final WebViewManager.ClientConfig client, final BugoJs js, final String url) {
        // A non-null preloaded value must be a WebView, or the cast throws.
        WebView webView = preloaded == null ? new WebView(context) : (WebView) preloaded;
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // client must be a WebViewClient subclass, such as the BugoWebViewClient from
        // createClient.
        webView.setWebViewClient((WebViewClient) client);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        // The bridge needs the view so run can show the soft keyboard for it.
        js.setWebView(webView);
        webView.addJavascriptInterface(js, "bugo"); // 不要改这个名字，h5用到了这个对象名
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setSaveFormData(false);
        settings.setDefaultFixedFontSize(16);
        settings.setMinimumFontSize(8);
        settings.setMinimumLogicalFontSize(8);

        // 操作文字大小
        settings.setTextZoom(100);
        // 适配手机
        settings.setUseWideViewPort(true);

        // Together with the wide viewport, this zooms out so the page width fits the view.
        settings.setLoadWithOverviewMode(true);
        // Lets media play without a user tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // Mixed content mode exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        Log.v("webview","载入："+url);
        // Loading starts here, so a preloaded page runs before any activity shows it.
        webView.loadUrl(url);
        return webView;
    }

    @Override
    public WebViewManager.ClientConfig createClient() {
        return new BugoWebViewClient();
    }

}
