/*
 * Mutable record for one managed web view, tying its URI, vid, client, bridge and view together;
 * status starts at 0, and WebViewManager uses 1 for preloaded entries.
 */
package com.netease.bugo.sdk.web;

import android.net.Uri;
import android.view.View;

import com.netease.bugo.sdk.ui.activity.WebActivity;

public class WebViewHolder {
    public int status;
    public Uri uri;
    public String vid;
    public WebViewManager.ClientConfig client;
    public View view;
    public BugoJs js;
    public int type = -1;
    public WebActivity activity;

    {
        status = 0;
    }

    /**
     * Compares host and path only, so differing queries still match.
     */
    public boolean matchesUri(Uri check) {
        return uri != null && check != null && uri.getHost().equals(check.getHost()) && uri.getPath().equals(check.getPath());
    }
}
