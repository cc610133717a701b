/*
 * Handles share requests from Lua by launching ShareBaseActivity, and holds four share channels
 * chosen by a numeric link type. It also provides helpers that turn an image file into a small
 * thumbnail and a bitmap into JPEG bytes. initChannels must run before getChannel, otherwise every
 * lookup returns null. The sharing flag is only stored here; callers set it and read it.
 */
package com.netease.bugo.sdk.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.Log;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IShare;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.ui.activity.ShareBaseActivity;
import com.netease.bugo.sdk.util.DebugUtils;

import java.io.ByteArrayOutputStream;

import org.keplerproject.luajava.LuaObject;

public class ShareProvider implements IShare {
    private WebShareChannel webChannel;
    private ImageShareChannel imageChannel;
    private WeChatShareChannel sessionChannel;
    private WeChatShareChannel timelineChannel;
    private boolean sharing = false;

    @Nullable
    public static Bitmap loadThumbnail(String path) {
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp != null) {
            int maxSize = 150;
            // Scales the longer side to 150 px keeping aspect ratio, e.g. 600x300 gives scale 0.25
            // and 150x75. Smaller images are scaled up.
            float scale = maxSize / (float) Math.max(bmp.getWidth(), bmp.getHeight());
            return Bitmap.createScaledBitmap(bmp,
                    (int) (bmp.getWidth() * scale),
                    (int) (bmp.getHeight() * scale),
                    true);
        }
        return null;
    }

    /**
     * JPEG at quality 90. The bytes are already in the stream before the bitmap is recycled, so
     * recycling does not affect the result, but the caller must not use the bitmap afterward.
     */
    public static byte[] compressToJpeg(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        if (recycle) {
            bmp.recycle();
        }
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 1 and 2 are WeChat session and timeline, 3 and 4 the other channels
    public ShareChannel getChannel(int linkType) {
        // Any link type other than 1 to 4 returns null.
        ShareChannel channel = null;
        switch (linkType) {
            case 1:
                channel = sessionChannel;
                break;
            case 2:
                channel = timelineChannel;
                break;
            case 3: {
                channel = webChannel;
                break;
            }
            case 4: {
                channel = imageChannel;
                break;
            }
        }
        return channel;
    }

    /**
     * The WeChat channels differ only by their timeline flag; the web and image channels are also
     * given the config.
     */
    public void initChannels(BugoConfig config) {
        sessionChannel = new WeChatShareChannel(false);
        timelineChannel = new WeChatShareChannel(true);

        webChannel = new WebShareChannel();
        webChannel.init(config);

        imageChannel = new ImageShareChannel();
        imageChannel.init(config);
    }

    public void setSharing(boolean sharing) {
        this.sharing = sharing;
    }

    public boolean isSharing() {
        return sharing;
    }

    @Override
    public Object[] shareLinkAsync(final LuaObject callback, final Object tag, String title, String desc, String link, String image, String extraJson) {
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            Log.e("share", "-------shareLinkAsync-------" + DebugUtils.getTimeString());
            ShareBaseActivity.start(context, callback, tag, title, desc, link, image, extraJson);
            return new Object[]{0, null};
        }
        return new Object[]{-101, "context is not found"};
    }
}
