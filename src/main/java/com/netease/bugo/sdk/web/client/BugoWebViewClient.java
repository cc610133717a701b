/*
 * WebViewClient for the platform WebView that also takes per-page settings through ClientConfig.
 * When a vid is set, it reports page starts and load errors to the SDK dispatcher. It serves
 * requests from CacheManager before the network. It also decides URL loading: links starting with
 * weixin go to an external activity, and the rest are offered to the page listener.
 */
package com.netease.bugo.sdk.web.client;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.util.DebugUtils;
import com.netease.bugo.sdk.web.CacheManager;
import com.netease.bugo.sdk.web.WebViewManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BugoWebViewClient extends WebViewClient implements WebViewManager.ClientConfig {

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setListener(WebViewManager.PageListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVid(String vid) {
        this.vid = vid;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // No-op when no listener has been set.
        if (listener != null)
            listener.onPageFinished();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.e("页面开始", "onPageStarted : " + url);
        // 上报页面开始加载的统计事件
        if(vid != null) {
            JSONObject args = new JSONObject();
            try {
                args.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BugoSdk.getInstance().dispatch("/g/statistics", vid, args.toString());
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.e("networkError", "code = " + errorCode + " url = " + failingUrl);
        // Failing URLs ending in no-network are logged but raise no web_error event.
        if(vid != null && !failingUrl.endsWith("no-network")) {
            BugoSdk.getInstance().dispatch("web_error", vid);
        }
    }

    /**
     * API 21+ overload forwards to the string version so both share the cache lookup.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    /**
     * A cached response wins when CacheManager finds a file with a known MIME type; otherwise the
     * default result lets the WebView fetch normally.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // 优先使用本地缓存
        if (cacheEnabled) {
            WebResourceResponse response = CacheManager.getInstance().loadResource(url, WebResourceResponse.class);
            if (response != null)
                return response;
        }
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * Returning true stops the WebView from loading url. A weixin link is always consumed, even
     * when no activity is set to launch it; other URLs are consumed only when the listener claims
     * them.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.e("webLoad", DebugUtils.getTimeString() + " load url: " + url);
        if (url.startsWith("weixin")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (activity != null) activity.startActivity(intent);
            return true;
        }else if(listener != null) {
            if (listener.shouldOverrideUrl(view, url)) {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Not changed anywhere in this class, so the cache lookup is always tried.
     */
    private boolean cacheEnabled = true;

    private String vid;
    private Activity activity;
    private WebViewManager.PageListener listener;
}
