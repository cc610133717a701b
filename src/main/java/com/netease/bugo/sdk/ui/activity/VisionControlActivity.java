/*
 * Shows a full-screen pair of images loaded by file name and registers with the view manager under
 * the Intent's vid. Back presses are ignored, so onClose, called through ActivityCallback, is the
 * only way this screen closes. Both opening and closing run without transition
 * animation.
 */
package com.netease.bugo.sdk.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.ActivityCallback;
import com.netease.bugo.sdk.util.FileUtils;

public class VisionControlActivity extends BaseActivity implements ActivityCallback {
    private ImageView textImage;
    private ImageView imageView;
    private String vid;
    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void onShow() {

    }

    /**
     * overridePendingTransition after finish removes the closing animation.
     */
    @Override
    public void onClose() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onEvent(String eventName) {

    }

    @Override
    public void onEvent(String eventName, String data) {

    }

    @Override
    public void onBack() {

    }

    /**
     * Intentionally empty: back presses never close this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);

        setContentView(R.layout.ddl_activity_visioncontrol);

        imageView = findViewById(R.id.ddl_vc_image);
        textImage = findViewById(R.id.ddl_vc_text);
        FileUtils.showImage(imageView, "visioncontrol_image.png");
        FileUtils.showImage(textImage, "visioncontrol_text.png");

        // The same vid value is used for addView here and removeView in onDestroy, so the pair
        // always matches.
        vid = getIntent().getStringExtra("vid");
        if (BugoSdk.getInstance().getViewManager() != null) {
            BugoSdk.getInstance().getViewManager().addView(vid, this);
        }
    }

    @Override
    protected void onDestroy() {
        if (BugoSdk.getInstance().getViewManager() != null) {
            BugoSdk.getInstance().getViewManager().removeView(vid, this);
        }
        super.onDestroy();
    }
}
