package com.netease.bugo.sdk.share;

import android.app.Activity;

/**
 * One way of sharing a web page; ShareProvider holds one per share type.
 */
public interface ShareChannel {
    void shareWebpage(Activity activity, String title, String text, String url, String thumbPath);

    void setListener(ShareListener listener);

    ShareListener getListener();

    boolean isInstalled();

    /**
     * The WeChat API for the WeChat channels, null for the others.
     */
    Object getWxApi();
}
