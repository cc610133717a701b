package com.netease.bugo.sdk.share;

/**
 * The Weibo channel: shares like WebShareChannel, to Weibo.
 */
public class ImageShareChannel extends WebShareChannel {
    public ImageShareChannel() {
        super("com.sina.weibo");
    }
}
