package com.netease.bugo.sdk.ui.activity;

import com.netease.bugo.sdk.R;

/**
 * The share panel; the manifest fixes its orientation.
 */
public class SharePortActivity extends ShareBaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.ddl_activity_share;
    }
}
