package com.netease.boogu.monsterday.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.platform.PlatformManager;
import com.netease.bugo.sdk.share.ShareChannel;
import com.netease.bugo.sdk.share.ShareListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts this activity with its answer to a share. The answer goes to the listener of the
 * WeChat channel that shared (success on errCode 0, else failure), once; then it closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformManager.getInstance().getWxApi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        for (int type = 1; type <= 2; type++) {
            ShareChannel channel = BugoSdk.getInstance().getShareManager().getChannel(type);
            ShareListener listener = channel == null ? null : channel.getListener();
            if (listener != null) {
                channel.setListener(null);
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    listener.onSuccess(new Object[]{resp.errCode});
                } else {
                    listener.onFailure(new Object[]{resp.errCode, resp.errStr});
                }
            }
        }
    }
}
