/*
 * Share panel screen driven from Lua. start reads optional JSON extras, picks ShareLandActivity or
 * SharePortActivity, and sends the share content plus a callback key in the intent. onCreate reads
 * these back and wires each channel button to shareTo with channel numbers 1 to 4. The Lua
 * callback is answered at most once: with the channel number on success, or with 0 when the screen
 * closes otherwise. shareDone is set by shareTo and makes onResume close the screen when the user
 * comes back.
 */
package com.netease.bugo.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.platform.PlatformManager;
import com.netease.bugo.sdk.share.ShareChannel;
import com.netease.bugo.sdk.share.ShareListener;
import com.netease.bugo.sdk.ui.feedback.ImageToast;

import org.json.JSONObject;
import org.keplerproject.luajava.LuaObject;

public abstract class ShareBaseActivity extends BaseActivity {
    /**
     * Only the value 1 lets shareTo pick a channel. start always sends 1, and a missing extra
     * leaves 0, which makes every share tap do nothing.
     */
    private int shareType = 0;
    /**
     * Cleared after its first call, so a success report and a later back press can never both
     * answer.
     */
    private BugoSdk.JsCallback luaCallback;
    private String shareImage;
    private String shareDesc;
    private String shareLink;
    private String shareTitle;
    private View backgroundView;
    /**
     * Set as soon as a share is launched, before any listener result arrives, so the next onResume
     * closes the screen.
     */
    private boolean shareDone = false;
    private boolean qqShareEnabled = false;
    private void shareTo(int channelId) {
        ShareChannel channel = null;
        // A null channel, whether caused by shareType or returned by getChannel, turns the whole
        // call into a no-op.
        if (shareType == 1)
            channel= BugoSdk.getInstance().getShareManager().getChannel(channelId);
        if (channel != null) {
            // Captured by the listener; for example, tapping the QQ button makes a successful
            // share report 3 to Lua.
            channel.setListener(new ShareListener() {
                @Override
                public void onSuccess(Object[] args) {
                    if (luaCallback != null) {
                        luaCallback.call(new Object[]{channelId});
                        luaCallback = null;
                    }
                    shareDone = true;
                }

                @Override
                public void onFailure(Object[] args) {
                    shareDone = true;
                }
            });
            channel.shareWebpage(this, shareTitle, shareDesc, shareLink, shareImage);
            shareDone = true;
        }
    }


    /**
     * Example: extraJson {"orientation":1,"enableQQShare":true} opens SharePortActivity with the
     * QQ button visible. Null JSON, missing keys or an orientation of 0 give ShareLandActivity
     * with it hidden. A parse error is only printed, and any value read before it is kept.
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the screen.
     */
    public static void start(Context context, LuaObject callback, Object target,
                             String shareTitle, String shareDesc, String shareLink, String shareImage, String extraJson) {
        Intent intent = null;
        int orientation = 0;
        boolean enableQQShare = false;

        if (extraJson != null) {
            try {
                JSONObject jsonObject = new JSONObject(extraJson);
                orientation = jsonObject.has("orientation")?jsonObject.getInt("orientation"):orientation;
                enableQQShare = jsonObject.has("enableQQShare")?jsonObject.getBoolean("enableQQShare"):enableQQShare;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (orientation == 0) {
            intent = new Intent(context, ShareLandActivity.class);
        } else {
            intent = new Intent(context, SharePortActivity.class);
        }
        intent.putExtra("param_title", shareTitle);
        intent.putExtra("param_desc", shareDesc);
        intent.putExtra("param_link", shareLink);
        intent.putExtra("param_type", 1);
        intent.putExtra("param_qq_share" , enableQQShare);
        intent.putExtra("param_image", shareImage);
        BugoSdk.JsCallback jsCallback = new BugoSdk.JsCallback(target, callback);
        // The callback travels as the key returned by putObject, and onCreate resolves it with
        // getObject.
        intent.putExtra("param_callback", BugoSdk.getInstance().putObject(jsCallback));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        BugoSdk.getInstance().getShareManager().setSharing(false);

    }

    @LayoutRes
    protected abstract int getLayoutId() ;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }

    @Override
    public void onBackPressed() {
        // Reports 0 only if no success was reported first, then closes normally.
        if (luaCallback != null) {
            luaCallback.call(new Object[]{0});
            luaCallback = null;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super here and again in finish, so the screen neither opens nor closes
        // with an animation.
        overridePendingTransition(0,0);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        luaCallback = (BugoSdk.JsCallback) BugoSdk.getInstance().getObject(getIntent().getStringExtra("param_callback"));
        shareType = getIntent().getIntExtra("param_type", 0);
        shareTitle = getIntent().getStringExtra("param_title");
        shareDesc = getIntent().getStringExtra("param_desc");
        shareLink = getIntent().getStringExtra("param_link");
        shareImage = getIntent().getStringExtra("param_image");
        qqShareEnabled =  getIntent().getBooleanExtra("param_qq_share", false);

        backgroundView = findViewById(R.id.ddl_backgroud);
        Log.v("share", "mIsEnableQQShare="+ qqShareEnabled);
        View sharePanel = findViewById(R.id.ddl_share_panel);
        // The empty listener makes the panel clickable. Taps on it are consumed there instead of
        // reaching views behind it, such as the background whose tap closes the screen.
        sharePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        View wechatShare = findViewById(R.id.ddl_share_wechat);
        wechatShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat installation is checked on every tap. QQ and Weibo instead use a state
                // captured once when the screen is created.
                if (PlatformManager.getInstance().getWxApi().isWXAppInstalled()) {
                    shareTo(1);
                } else {
                    ImageToast toast = ImageToast.makeText(ShareBaseActivity.this, "请先安装微信应用", Toast.LENGTH_LONG);
                    toast.setIconType(1);
                }
            }
        });

        View timeLineShare = findViewById(R.id.ddl_share_timeline);
        timeLineShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlatformManager.getInstance().getWxApi().isWXAppInstalled()) {
                    shareTo(2);
                } else {
                    ImageToast toast = ImageToast.makeText(ShareBaseActivity.this, "请先安装微信应用", Toast.LENGTH_LONG);
                    toast.setIconType(1);
                }
            }
        });

        View qqShare = findViewById(R.id.ddl_share_qq);
        // INVISIBLE keeps the button's space in the layout; its click listener is still attached
        // below.
        if (qqShareEnabled) {
            qqShare.setVisibility(View.VISIBLE);
        } else {
            qqShare.setVisibility(View.INVISIBLE);
        }
        final boolean qqInstalled = BugoSdk.getInstance().getShareManager().getChannel(3).isInstalled();
        qqShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qqInstalled) {
                    shareTo(3);
                } else {
                    ImageToast toast = ImageToast.makeText(ShareBaseActivity.this, "请先安装QQ应用", Toast.LENGTH_LONG);
                    toast.setIconType(1);
                }
            }
        });

        View wbShare = findViewById(R.id.ddl_share_weibo);
        final boolean wbInstalled = BugoSdk.getInstance().getShareManager().getChannel(4).isInstalled();
        wbShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wbInstalled) {
                    shareTo(4);
                } else {
                    ImageToast toast = ImageToast.makeText(ShareBaseActivity.this, "请先安装微博应用", Toast.LENGTH_LONG);
                    toast.setIconType(1);
                }
            }
        });

        // Tapping the background acts exactly like back, including the 0 report when no success
        // came first.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a successful share, onBackPressed finds the callback null and only closes the
        // screen. After a failure or cancel, it reports 0 first.
        if (shareDone) {
            onBackPressed();
        }
    }
}
