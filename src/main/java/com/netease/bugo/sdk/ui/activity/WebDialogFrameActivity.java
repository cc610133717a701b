/*
 * Shows a web page inside a dialog frame whose size, position and decorations are given in design
 * units and scaled to screen pixels. applyExtra parses a JSON string into background,
 * close-button, offset and foreground-image fields, and onCreate reads size, pad mode and URL from
 * the intent before layoutViews turns all of them into view layout params. layoutViews reads the
 * fields that applyExtra fills, so they only take effect if applyExtra has run before it. The
 * subclass positions the web area through setBounds, and the page is loaded only once the web view
 * has been laid out taller than 100 px. open starts WebDialogSYSLandActivity with the intent
 * extras that onCreate reads.
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.util.DisplayUtils;
import com.netease.bugo.sdk.util.FileUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WebDialogFrameActivity extends WebActivity {
    /**
     * Dialog size in design units, taken from the intent extras param_w and param_h; it stays 0
     * when an extra is missing, which gives the web area zero size.
     */
    private int designWidth = 0, designHeight = 0;
    private View dialogView;
    private FrameLayout frontLayer;
    private ImageView bgImage;
    private String bgImageUrl, closeImageUrl;
    private String pageUrl;
    /**
     * Offset of the web area in design units; layoutViews scales it and passes it to setBounds as
     * the left and top margins.
     */
    private int offsetX = 0, offsetY = 0;
    private boolean maskClose = false, padMode = false;
    /**
     * Background and close-button geometry in design units; any key missing from the extra JSON
     * leaves its value at 0.
     */
    private int bgWidth = 0, bgHeight = 0, bgLeft = 0, bgTop = 0, closeWidth = 0, closeHeight = 0, closeLeft = 0, closeTop = 0;
    private boolean bgNineSlice = false;
    private ArrayList<FrontImage> frontImages = new ArrayList<>();
    /**
     * Receives the web area's width, height, left and top in pixels, already multiplied by the
     * layout ratio.
     */
    protected abstract void setBounds(int w, int h, int l, int t);

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so that no exit animation plays, matching the enter
        // animation that onCreate suppresses.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onAfterEvent() {
    }

    @Override
    protected void applyExtra(String extra) {
        // A null extra keeps every default: no mask close, no background, no close image and no
        // foreground images.
        if (extra == null) return;
        try {
            JSONObject json = new JSONObject(extra);
            if (json.has("mask_close")) {
                maskClose = json.getBoolean("mask_close");
            }
            JSONObject obj;
            if (json.has("x")) {
                offsetX = json.getInt("x");
            }
            if (json.has("y")) {
                offsetY = json.getInt("y");
            }
            // When both keys are present only bg9p is read and bg is ignored; bgNineSlice makes
            // layoutViews draw the image with showBgImage instead of showImage.
            if (json.has("bg9p")) {
                obj = json.getJSONObject("bg9p");
                if (obj.has("img")) {
                    bgImageUrl = obj.getString("img");
                }
                if (obj.has("x")) {
                    bgLeft = obj.getInt("x");
                }
                if (obj.has("y")) {
                    bgTop = obj.getInt("y");
                }
                if (obj.has("width")) {
                    bgWidth = obj.getInt("width");
                }
                if (obj.has("height")) {
                    bgHeight = obj.getInt("height");
                }
                bgNineSlice = true;
            } else if (json.has("bg")) {
                obj = json.getJSONObject("bg");
                if (obj.has("img")) {
                    bgImageUrl = obj.getString("img");
                }
                if (obj.has("x")) {
                    bgLeft = obj.getInt("x");
                }
                if (obj.has("y")) {
                    bgTop = obj.getInt("y");
                }
                if (obj.has("width")) {
                    bgWidth = obj.getInt("width");
                }
                if (obj.has("height")) {
                    bgHeight = obj.getInt("height");
                }
            }

            if (json.has("close")) {
                obj = json.getJSONObject("close");
                if (obj.has("img")) {
                    closeImageUrl = obj.getString("img");
                }
                if (obj.has("x")) {
                    closeLeft = obj.getInt("x");
                }
                if (obj.has("y")) {
                    closeTop = obj.getInt("y");
                }
                if (obj.has("width")) {
                    closeWidth = obj.getInt("width");
                }
                if (obj.has("height")) {
                    closeHeight = obj.getInt("height");
                }
            }
            // Each array element becomes a FrontImage appended to frontImages, which this class
            // never clears.
            if (json.has("front")) {
                JSONArray arr = json.getJSONArray("front");
                for (int i = 0; i < arr.length(); i++) {
                    FrontImage f = new FrontImage();
                    obj = arr.getJSONObject(i);
                    if (obj.has("img")) {
                        f.imageUrl = obj.getString("img");
                    }
                    if (obj.has("x")) {
                        f.left = obj.getInt("x");
                    }
                    if (obj.has("y")) {
                        f.top = obj.getInt("y");
                    }
                    if (obj.has("width")) {
                        f.width = obj.getInt("width");
                    }
                    if (obj.has("height")) {
                        f.height = obj.getInt("height");
                    }
                    frontImages.add(f);
                }
            }
        } catch (Throwable e) {
            // Any parse or type error stops parsing at that point, but the fields already assigned
            // keep their new values.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消页面切换动画
        overridePendingTransition(0, 0);

        // Missing extras fall back to 0, false and null; a null pageUrl is still passed to
        // reloadUrl later.
        designWidth = getIntent().getIntExtra("param_w", 0);
        designHeight = getIntent().getIntExtra("param_h", 0);
        padMode = getIntent().getBooleanExtra("param_pad", false);
        pageUrl = getIntent().getStringExtra("param_url");

        dialogView = findViewById(R.id.dialog);
        bgImage = findViewById(R.id.bg);
        frontLayer = findViewById(R.id.front);

        // With mask_close, a tap on the dialog view asks the SDK to close the page by pageId, or
        // just finishes the activity when there is no pageId.
        if (maskClose) {
            dialogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageId != null) {
                        BugoSdk.getInstance().dispatch("/g/close", new String[]{pageId});
                    } else {
                        finish();
                    }
                }
            });
        }
        // Sizes the web area and decorations before the layout pass that triggers the page load
        // below.
        layoutViews();

        // The loaded flag and the removal of the listener together make the page load exactly
        // once, on the first layout in which the web view is taller than 100 px.
        getWebView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean loaded = false;

            @Override
            public void onGlobalLayout() {
                Log.e("webDialog", "height" + getWebView().getHeight());
                // load the page only once the content view has been laid out
                if (getWebView().getHeight() > 100) {
                    if (!loaded) {
                        reloadUrl(pageUrl);
                        loaded = true;
                        getWebView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    private static class FrontImage {
        public String imageUrl;
        public int width = 0, height = 0, left = 0, top = 0;
    }

    public static boolean open(Context context, String url, int designWidth, int designHeight, boolean pad, String pageId, String extra) {
        // Returns false without starting anything when context is null or url is empty.
        if (context == null || TextUtils.isEmpty(url)) return false;
        if (extra != null) {
            try {
                // The extra is parsed only as a check; a parse failure is logged, and the intent
                // is still started with the same string.
                JSONObject json = new JSONObject(extra);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(context, WebDialogSYSLandActivity.class);
        intent.putExtra("param_navigation_stable", true);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("param_url", url);
        intent.putExtra("param_w", designWidth);
        intent.putExtra("param_h", designHeight);
        intent.putExtra("param_pad", pad);
        intent.putExtra("param_enable_offline", true);
        intent.putExtra("param_page_id", pageId);
        intent.putExtra("param_extra", extra);
        context.startActivity(intent);
        return true;
    }

    private void layoutViews() {
        // Design units are treated as pixels at density 3. For example, at density 2 the ratio is
        // 0.667, so a design width of 900 becomes 600 px.
        float ratio = DisplayUtils.getDensity(this) / 3f;
        if (padMode) {
            // Pad mode instead scales a 1080-unit design height to 80% of the screen height. For
            // example, with a screen height of 1600 the ratio is 1280/1080 ≈ 1.185, and 900 units
            // become (int) 1066.7 = 1066 px.
            ratio = DisplayUtils.getScreenSize(this).y * 0.8f / 1080;
        }
        setBounds((int) (designWidth * ratio), (int) (designHeight * ratio), (int) (offsetX * ratio), (int) (offsetY * ratio));

        if (TextUtils.isEmpty(bgImageUrl)) {
            bgImage.setVisibility(View.GONE);
        } else {
            FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) bgImage.getLayoutParams());
            params.width = (int) (bgWidth * ratio);
            params.height = (int) (bgHeight * ratio);
            params.leftMargin = (int) (bgLeft * ratio);
            params.topMargin = (int) (bgTop * ratio);
            bgImage.setLayoutParams(params);
            bgImage.setVisibility(View.VISIBLE);
            // The do-nothing listener makes the background clickable, so it consumes taps instead
            // of letting them fall through to views underneath.
            bgImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            if (bgNineSlice) {
                FileUtils.showBgImage(bgImage, bgImageUrl, true);
            } else {
                FileUtils.showImage(bgImage, bgImageUrl);
            }
        }

        // btnStyle is 2 when there is no custom close image and 1 when the close image from the
        // extra replaces it.
        this.btnStyle = 2;
        if (TextUtils.isEmpty(closeImageUrl)) {
            closeButton.setVisibility(View.GONE);
        } else {
            btnStyle = 1;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
            params.width = (int) (closeWidth * ratio);
            params.height = (int) (closeHeight * ratio);
            params.leftMargin = (int) (closeLeft * ratio);
            params.topMargin = (int) (closeTop * ratio);
            closeButton.setLayoutParams(params);
            closeButton.setVisibility(View.VISIBLE);
            FileUtils.showImage(closeButton, closeImageUrl);
        }
        for (FrontImage f : frontImages) {
            // Entries without an image URL are skipped. addView gives each new ImageView default
            // FrameLayout params, which is why the cast after it works.
            if (!TextUtils.isEmpty(f.imageUrl)) {
                ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                frontLayer.addView(image);
                FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) image.getLayoutParams());
                //noinspection ResourceType
                params.gravity = Gravity.CENTER;
                params.width = (int) (f.width * ratio);
                params.height = (int) (f.height * ratio);
                params.leftMargin = (int) (f.left * ratio);
                params.topMargin = (int) (f.top * ratio);
                image.setLayoutParams(params);
                FileUtils.showImage(image, f.imageUrl);
            }
        }
    }
}
