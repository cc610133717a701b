package com.netease.bugo.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.netease.bugo.sdk.core.BugoSDK;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * Files of the SDK under the app's files dir: the resources that the Lua side downloads
 * (bugoData/gameContainer) and the folder the SDK may write to (bugoData/deviceContainer).
 */
public class FileUtils {
    private static final String ROOT_FILE_PATH = "bugoData";
    private static final String GAME_CONTAINER = "gameContainer";
    private static final String DEVICE_CONTAINER = "deviceContainer";

    private static File root(Context context, String container) {
        File dir = new File(new File(context.getFilesDir(), ROOT_FILE_PATH), container);
        dir.mkdirs();
        return dir;
    }

    public static String getDeviceWritableRootPath() {
        return root(BugoSDK.getInstance().getContext(), DEVICE_CONTAINER).getAbsolutePath();
    }

    /**
     * An absolute path is read as it is, a name from the resource folder; null if it can't be read.
     */
    private static Bitmap loadBitmap(Context context, String nameOrPath) {
        File file = new File(nameOrPath);
        if (!file.isAbsolute()) {
            file = new File(root(context, GAME_CONTAINER), nameOrPath);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            Log.e("bugo", "no image: " + file);
        }
        return bitmap;
    }

    public static void showImage(ImageView view, String nameOrPath) {
        Bitmap bitmap = loadBitmap(view.getContext(), nameOrPath);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    /**
     * Sets the image as the view's background. In nine-slice mode the corners and edges keep their
     * size and only the middle row and column of pixels stretch.
     */
    public static void showBgImage(View view, String nameOrPath, boolean nineSlice) {
        Bitmap bitmap = loadBitmap(view.getContext(), nameOrPath);
        if (bitmap == null) {
            return;
        }
        Drawable drawable;
        if (nineSlice) {
            int x = bitmap.getWidth() / 2, y = bitmap.getHeight() / 2;
            // The chunk of a NinePatch: 2 x and 2 y stretch bounds and 9 regions of no fixed colour.
            ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * 4 + 9 * 4).order(ByteOrder.nativeOrder());
            chunk.put((byte) 1).put((byte) 2).put((byte) 2).put((byte) 9);
            chunk.position(32);
            chunk.putInt(x).putInt(x + 1).putInt(y).putInt(y + 1);
            for (int i = 0; i < 9; i++) {
                chunk.putInt(1);
            }
            drawable = new NinePatchDrawable(view.getResources(), bitmap, chunk.array(), new Rect(), null);
        } else {
            drawable = new BitmapDrawable(view.getResources(), bitmap);
        }
        view.setBackground(drawable);
    }

    /**
     * The text after the last dot of the file name, in lower case; null if the name has none.
     */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static String getMimeType(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
