package com.netease.bugo.sdk.ui;

import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import java.io.File;

/**
 * The SDK's font: loaded once from the resource folder and applied to each text view that the
 * SDK's overlays make later. Until a font loads, text keeps the default font.
 */
public class FontManager {
    private static final FontManager instance = new FontManager();
    private Typeface typeface;

    public static FontManager getInstance() {
        return instance;
    }

    /** A missing or unreadable file leaves the font as it was. */
    public void loadFont(String path) {
        File file = new File(path);
        if (!file.canRead()) {
            Log.e("font", "no font at " + path);
            return;
        }
        try {
            typeface = Typeface.createFromFile(file);
        } catch (RuntimeException e) {
            Log.e("font", "unreadable font " + path + ": " + e.getMessage());
        }
    }

    public void applyFont(TextView view) {
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }
}
