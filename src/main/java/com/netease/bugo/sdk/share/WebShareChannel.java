/*
 * Shares a page by handing an ACTION_SEND text intent to one fixed package and reports the outcome
 * to the listener set beforehand. The package is fixed at construction. init must run before
 * isInstalled can see a context, while shareWebpage uses only the activity it is given.
 */
package com.netease.bugo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.util.PackageUtil;

/**
 * Shares a web page's title, text and url as plain text to one app, QQ unless a subclass names
 * another, by an ACTION_SEND intent. Starting the app counts as success.
 */
public class WebShareChannel implements ShareChannel {
    private final String packageName;
    /**
     * Null until init runs, and isInstalled returns false while it is null.
     */
    private Context context;
    private ShareListener listener;

    public WebShareChannel() {
        this("com.tencent.mobileqq");
    }

    protected WebShareChannel(String packageName) {
        this.packageName = packageName;
    }

    public void init(BugoConfig config) {
        context = config.getAppContext();
    }

    @Override
    public void shareWebpage(Activity activity, String title, String text, String url, String thumbPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(packageName);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text + " ") + url);
        try {
            activity.startActivity(intent);
            // Success here means only that the activity started, not that anything was posted.
            if (listener != null) {
                listener.onSuccess(new Object[]{url});
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                // Reached when no activity in the package takes the intent; with no listener set,
                // the outcome is dropped.
                listener.onFailure(new Object[]{e.getMessage()});
            }
        }
    }

    @Override
    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public ShareListener getListener() {
        return listener;
    }

    @Override
    public boolean isInstalled() {
        return PackageUtil.isInstalled(context, packageName);
    }

    @Override
    public Object getWxApi() {
        return null;
    }
}
