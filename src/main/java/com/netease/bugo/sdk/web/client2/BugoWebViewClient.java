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
    private boolean cacheEnabled = true;
    private WebViewManager.PageListener pageCallback;
    private Activity activity;
    private String trackingId;

    @Override
    public void setActivity(Activity act) {
        activity = act;
    }

    @Override
    public void setListener(WebViewManager.PageListener listener) {
        this.pageCallback = listener;
    }

    @Override
    public void setVid(String vid) {
        this.trackingId = vid;
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);
        if (pageCallback != null) {
            pageCallback.onPageFinished();
        }
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
        Log.e("页面开始","onPageStarted : "+s);
        if (trackingId != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("url", s);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String paraStr = object.toString();

            BugoSdk.getInstance().dispatch("/g/statistics",trackingId,paraStr);

        }
    }

    @Override
    public void onReceivedError(WebView webView, int i, String s, String s2) {
        Log.e("networkError","code = "+i+" url = "+s2);
        if (trackingId != null) {
            if(!s2.endsWith("no-network")) {
                BugoSdk.getInstance().dispatch("web_error",trackingId);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
        if (cacheEnabled) {
            WebResourceResponse response = CacheManager.getInstance().loadResource(s, WebResourceResponse.class);
            if (response != null) {
                return response;
            }
        }
        return super.shouldInterceptRequest(webView, s);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String s) {
        Log.e("webLoad", DebugUtils.getTimeString() + " load url: " + s);
        if (s.startsWith("weixin")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(s);
            intent.setData(content_url);
            if (activity != null) {
                activity.startActivity(intent);
            }
            return true;
        } else {
            if (pageCallback != null && pageCallback.shouldOverrideUrl(webView, s)) {
                return true;
            }
        }

        return super.shouldOverrideUrlLoading(webView, s);
    }
}
