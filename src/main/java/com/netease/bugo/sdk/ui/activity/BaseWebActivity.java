/*
 * Starts one of two web page activities for a URL, choosing portrait or landscape from an
 * orientation field in the JSON extra. It also gives both activities the shared slide animations
 * and close-button behaviour. startWebPage packs the URL, offline flag, page id and raw extra into
 * the intent. Subclasses supply canGoBack, and onAfterEvent reads it together with btnStyle to
 * pick the button icon.
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.core.BugoSDK;

import org.json.JSONObject;

public abstract class BaseWebActivity extends WebActivity {

	/**
	 * 开启web页面
	 */
	public static boolean startWebPage(Context ctx, String url, boolean enableOfflineMode, String pageId, String extra) {
		// Returns false without starting anything when the context is null or the URL is null or
		// empty.
		if (ctx != null && !TextUtils.isEmpty(url)) {
			// 获取方向
			int orientation = 0;
			// A missing, malformed or non-integer extra leaves orientation at 0, which opens the
			// landscape activity.
			try {
				if (extra != null) {
					JSONObject object = new JSONObject(extra);
					if (object.has("orientation")) {
						orientation = object.getInt("orientation");
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// 方向为-1时使用全局设置的方向
			if (orientation == -1) {
				orientation = BugoSDK.getInstance().getScreenOrientation();
			}
			
			Intent intent;
			// Only 1 selects portrait; 0, 2 or any other value opens landscape. Example: extra
			// {"orientation":-1} with a global orientation of 1 opens WebSystemPortActivity.
			if (orientation == 1) {
				intent = new Intent(ctx, WebSystemPortActivity.class);
			} else {
				intent = new Intent(ctx, WebSystemLandActivity.class);
			}
			
			// Starting an activity from a context that is not an activity, such as an application
			// context, requires a new task.
			if (!(ctx instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra("param_url", url);
			intent.putExtra("param_enable_offline", enableOfflineMode);
			intent.putExtra("param_page_id", pageId);
			intent.putExtra("param_extra", extra);
			
			ctx.startActivity(intent);
			return true;
		}
		
		return false;
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_up_out);
	}
	
	@Override
	protected void onAfterEvent() {
		// Style 2 hides the button and style 1 always shows close. Any other style shows back
		// while canGoBack reports somewhere to go, and close otherwise.
		if (btnStyle == 2) {
			closeButton.setVisibility(View.GONE);
		} else if (btnStyle == 1) {
			closeButton.setVisibility(View.VISIBLE);
			closeButton.setImageResource(R.drawable.icon_96_close);
		} else {
			closeButton.setVisibility(View.VISIBLE);
			if (canGoBack()) {
				closeButton.setImageResource(R.drawable.icon_96_back);
			} else {
				closeButton.setImageResource(R.drawable.icon_96_close);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_down_in, 0);
	}

}
