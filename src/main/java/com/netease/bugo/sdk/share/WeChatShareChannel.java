/*
 * Shares a web page to WeChat through the WeChat open SDK, sending it to a chat session or to the
 * timeline as set by the constructor flag. The API object comes from PlatformManager on each call.
 * The listener is only stored here for callers to set and read.
 */
package com.netease.bugo.sdk.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.bugo.sdk.platform.PlatformManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WeChatShareChannel implements ShareChannel {
    private boolean timeline = false;
    private ShareListener listener;

    public WeChatShareChannel(boolean timeline) {
        this.timeline = timeline;
    }

    @Override
    public void shareWebpage(Activity activity, String title, String text, String url, String thumbPath) {
        IWXAPI api = PlatformManager.getInstance().getWxApi();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        // The thumbnail is decoded at full size, without loadThumbnail's scaling, then compressed
        // to JPEG and recycled; an unreadable path sends the message without one.
        Bitmap bmp = BitmapFactory.decodeFile(thumbPath);
        if (bmp != null) {
            msg.thumbData = ShareProvider.compressToJpeg(bmp, true);
        }
        req.message = msg;
        // The flag passed to the constructor picks timeline or chat session.
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    @Override
    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isInstalled() {
        IWXAPI api = PlatformManager.getInstance().getWxApi();
        return api.isWXAppInstalled();
    }

    @Override
    public ShareListener getListener() {
        return listener;
    }

    @Override
    public Object getWxApi() {
        return PlatformManager.getInstance().getWxApi();
    }

}
