/*
 * Acts as the WebView client for SDK pages. It reports page starts to BugoSdk as statistics
 * events, forwards page completion to a PageListener, serves cached resources through
 * CacheManager, and hands URLs beginning with "weixin" to another app through an ACTION_VIEW
 * intent. The activity, listener and vid are injected through the ClientConfig setters, and each
 * callback checks its value for null, so a callback that runs before injection skips that step.
 */
package com.netease.bugo.sdk.web.client2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.util.DebugUtils;
import com.netease.bugo.sdk.web.CacheManager;
import com.netease.bugo.sdk.web.WebViewManager;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class BugoWebViewClient extends WebViewClient implements
        WebViewManager.ClientConfig {
    /**
     * Starts true and nothing in this class changes it, so every intercepted request is first
     * looked up in the cache.
     */
    private boolean cacheEnabled = true;
    private WebViewManager.PageListener listener;
    private Activity activity;
    private String vid;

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
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (listener != null) {
            listener.onPageFinished();
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        Log.e("页面开始","onPageStarted : "+url);
        // Statistics are sent only once a vid is set. The payload is a JSON object such as {"url":
        // "..."} holding the page being started; if put fails, the object is sent empty as "{}".
        if (vid != null) {
            JSONObject args = new JSONObject();
            try {
                args.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            BugoSdk.getInstance().dispatch("/g/statistics",vid,args.toString());

        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.e("networkError","code = "+errorCode+" url = "+failingUrl);
        if (vid != null) {
            // A failure on a URL ending in "no-network" is logged but not dispatched as a
            // web_error.
            if(!failingUrl.endsWith("no-network")) {
                BugoSdk.getInstance().dispatch("web_error",vid);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Delegates to the string overload so both intercept entry points share the same cache
        // lookup.
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        if (cacheEnabled) {
            WebResourceResponse response = CacheManager.getInstance().loadResource(url, WebResourceResponse.class);
            // A cache hit is handed to the WebView in place of a network load; a null result falls
            // through to the default handling.
            if (response != null) {
                return response;
            }
        }
        return super.shouldInterceptRequest(webView, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Log.e("webLoad", DebugUtils.getTimeString() + " load url: " + url);
        // For a "weixin" URL, true is returned even when no activity is set, so the WebView never
        // tries to load that scheme itself. Any other URL may be claimed by the listener returning
        // true.
        if (url.startsWith("weixin")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            if (activity != null) {
                activity.startActivity(intent);
            }
            return true;
        } else {
            if (listener != null && listener.shouldOverrideUrl(webView, url)) {
                return true;
            }
        }

        return super.shouldOverrideUrlLoading(webView, url);
    }
}
