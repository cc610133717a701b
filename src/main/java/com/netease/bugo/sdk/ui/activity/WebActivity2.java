/*
 * Hosts a stack of android.webkit pages inside one FrameLayout, where the list order is also the
 * drawing order and the last entry is the page shown and the target of JS calls. loadUrl fills the
 * stack with a fresh or preloaded page, and showPreloadedPage pushes a matching preloaded page on
 * top. goBack steps through a page's history before retiring it to the bottom of the list. The
 * bridge methods read currentPage, which loadUrl first sets, so loadUrl must run before them.
 * Lifecycle callbacks pause, resume and finally destroy every page in the list, retired ones
 * included.
 */
package com.netease.bugo.sdk.ui.activity;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.web.BugoJs;
import com.netease.bugo.sdk.web.WebViewHolder;
import com.netease.bugo.sdk.web.WebViewManager;
import com.netease.bugo.sdk.web.client.DefaultViewFactory;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public abstract class WebActivity2 extends BaseWebActivity {
	/**
	 * The page that bridge calls and back navigation act on; kept equal to the last entry of
	 * pages.
	 */
	private WebViewHolder currentPage;
	/**
	 * Every page this activity owns, bottom to top. Retired pages stay at the front with status
	 * -1, so onDestroy still destroys them.
	 */
	private ArrayList<WebViewHolder> pages = new ArrayList<>();
	private FrameLayout wrapper;
	/**
	 * Pages here are android.webkit views from DefaultViewFactory (type FACTORY_ANDROID_WEBVIEW);
	 * WebViewActivity is the X5 counterpart.
	 */
	private WebViewManager.ViewFactory viewFactory = new DefaultViewFactory();
	/**
	 * True between onResume and onPause; the width fix in the layout listener and in
	 * onSystemUiVisibilityChange runs only while it is set.
	 */
	private boolean resumed;
	/**
	 * Width seen at the previous layout pass; 0 means no pass yet, so the first layout sends no
	 * resize event.
	 */
	private int lastWidth = 0;


	@Override
	boolean showPreloadedPage(View view, String url) {
		boolean showable = false;
		// The request counts only if it came from a page of this activity that is still active
		// (status 0).
		for(WebViewHolder holder : pages){
			//只处理当前显示中的页面
			if(holder.status == 0 && holder.view == view){
				showable = true;
				break;
			}
		}
		if(!showable){
			return false;
		}

		boolean found = false;

		//把正在打开的新页面尝试在预加载页面中找找
		WebViewHolder preloaded = takePreloadedPage(url, WebViewManager.FACTORY_ANDROID_WEBVIEW);
		if(preloaded != null){
			currentPage = preloaded;
			found = true;
		}
		if(found){
			Log.v("webview", "显示预载入url" + currentPage.uri.toString());
			// Removing then re-adding moves the page to the end, making it the top view and the
			// current entry.
			pages.remove(currentPage);
			pages.add(currentPage);
			refreshViews();
		}
		return found;

	}

	/**
	 * Re-adds every page view in list order; a FrameLayout draws later children over earlier ones,
	 * so the last page ends up visible and retired pages sit beneath.
	 */
	private void refreshViews() {
		wrapper.removeAllViews();
		for(WebViewHolder holder : pages){
			wrapper.addView(holder.view);
		}
	}

	@Override
	void loadUrl(final String url) {
		wrapper = findViewById(R.id.webview_wrapper);
		wrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// With the navigation bar hidden and the activity resumed, a layout width below
				// the measured width (such as MATCH_PARENT, which is -1) is pinned to the measured
				// pixel width.
				if ((getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
					ViewGroup.LayoutParams params = wrapper.getLayoutParams();
					if (params.width < wrapper.getWidth() && resumed) {

						params.width = wrapper.getWidth();
					Log.e("ui_nav", "设置w:" + params.width);
						wrapper.setLayoutParams(params);
					}
				}

				// Example: passes at widths 1080 then 1920 send webview_resize once; the first
				// pass only records 1080.
				if (lastWidth != 0 && lastWidth != wrapper.getWidth()) {
					sendEventToWeb("webview_resize", "{}");
				}
				lastWidth = wrapper.getWidth();
				Log.e("ui_nav", "####" + "w:" + lastWidth + ",h:" + wrapper.getHeight());
			}
		});
		// Asks only for preloaded android.webkit pages, the kind this activity builds.
		WebViewHolder holder = WebViewManager.getInstance().findPreloaded(url, WebViewManager.FACTORY_ANDROID_WEBVIEW);
		// No preloaded page exists, so a new WebView is built, wrapped through the factory and
		// marked active. activity stays null for pages created here, while a reused preloaded page
		// gets this activity.
		if(holder == null){
			holder = new WebViewHolder();
			holder.status = 0;
			holder.uri = Uri.parse(url);
			holder.client = viewFactory.createClient();
			holder.js = new BugoJs();
			WebView webView = new WebView(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			wrapper.addView(webView, params);
			holder.view = viewFactory.createView(this, webView, holder.client, holder.js, url);
			holder.type = WebViewManager.FACTORY_ANDROID_WEBVIEW;
			pages.add(holder);
			bindPage(holder);
			holder.activity = null;
		} else {
			Log.v("webview", "找到预加载:" + url);
			holder.status = 0;
			wrapper.addView(holder.view);
			pages.add(holder);
			holder.activity = this;
			bindPage(holder);
		}

		// The holder just appended in either branch becomes the current page.
		currentPage = pages.get(pages.size() - 1);
		// webview_show is skipped when the page's bridge reports that its preload already
		// finished.
		if(!currentPage.js.isPreloadFinish()){
			Log.v("webview", "webview_show");
			sendEventToWeb("webview_show", "{\"url\" : \""+url+"\"}");
		}
	}

	@Override
	void reloadUrl(String url) {
		// Stops any load in progress before loading the new URL into the current page.
		if(currentPage.view != null){
			((WebView)currentPage.view).stopLoading();
			((WebView)currentPage.view).loadUrl(url);
		}
	}

	@Override
	public void sendEventToWeb(String method, String data) {
		if(currentPage.view != null){
			// Data is Base64-encoded without line breaks so it fits inside the single-quoted JS
			// argument. Example: data "{}" becomes 'e30='. Null data is written as the text null.
			String js = String.format("javascript:bugoBridge.run('%s', '%s')", method, data == null ? null : android.util.Base64.encodeToString(data.getBytes(), android.util.Base64.NO_WRAP));
			Log.e("callback", js);
			((WebView)currentPage.view).evaluateJavascript(js, null);
		}
	}

	@Override
	void evaluateJs(String js) {
		if(currentPage.view != null){
			((WebView)currentPage.view).evaluateJavascript(js, null);
		}
	}

	@Override
	public void sendCallback(String messageId, String data) {
		if(currentPage.view != null){
			// Uses the same encoding as sendEventToWeb and calls the callback stored under
			// messageId.
			String js = String.format("javascript:WVJBCallbacks['%s']('%s')", messageId, data == null ? null : android.util.Base64.encodeToString(data.getBytes(), android.util.Base64.NO_WRAP));
			Log.v("callback", js);
			((WebView) currentPage.view).evaluateJavascript(js, null);
		}
	}

	@Override
	int getLayoutRes() {
		return R.layout.bugo_activity_web;
	}

	@Override
	boolean canGoBack() {
		if (((WebView) currentPage.view).canGoBack()) {
			return true;
		}
		// Falls back to the page beneath only when it is still active; a retired page (status -1)
		// below does not count.
		if (pages.size() >= 2 && pages.get(pages.size() - 2).status == 0) {
			return true;
		}
		return false;
	}

	@Override
	void goBack() {
		if (((WebView) currentPage.view).canGoBack()) {
			((WebView) currentPage.view).goBack();
		} else if (pages.size() >= 2 && pages.get(pages.size() - 2).status == 0) {
			// Retires the current page: its status becomes -1, its uri is cleared, it is
			// unregistered and moved to the front, so it stays owned but is drawn under
			// everything. Example: [A, B] with B current becomes [B retired, A] with A current.
			currentPage.status = -1;
			currentPage.uri = null;
			WebViewManager.getInstance().removeView(currentPage.view);
			pages.remove(currentPage);
			pages.add(0, currentPage);
			currentPage = pages.get(pages.size() - 1);
			refreshViews();
		}
	}

	@Override
	View getWebView() {
		return currentPage.view;
	}

	@Override
	public int getWebMode() {
		return 0;
	}

	@Override
	protected void onDestroy() {
		// The closing event goes out before any view is destroyed; it bypasses sendEventToWeb, so
		// its empty data is not encoded.
		evaluateJs(String.format("javascript:bugoBridge.run('%s', '%s')", "closing", ""));
		for (WebViewHolder holder : pages) {
			if(holder.view != null){
				WebViewManager.getInstance().removeView(holder.view);
				((WebView) holder.view).destroy();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Cleared first so the layout listener stops widening the wrapper while paused.
		resumed = false;
		// pauseTimers acts on all WebViews in the process; onResume undoes it with resumeTimers.
		for (WebViewHolder holder : pages) {
			if (holder.view != null) {
				((WebView) holder.view).pauseTimers();
				((WebView) holder.view).onPause();
			}
		}
		Log.e("ui_nav", "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		resumed = true;
		Log.e("ui_nav", "onResume");
		// Pages resume only after super.onResume, in the reverse order of onPause.
		for (WebViewHolder holder : pages) {
			if (holder.view != null) {
				((WebView) holder.view).onResume();
				((WebView) holder.view).resumeTimers();
			}
		}
	}

	@Override
	protected void onSystemUiVisibilityChange(int visibility) {
		Log.e("ui_nav", "####" + visibility);
		// Same widening rule as the layout listener, also run when the status bar is hidden;
		// wrapper is null until loadUrl runs.
		if ((visibility & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN)) != 0) {
			if (wrapper != null) {
				ViewGroup.LayoutParams params = wrapper.getLayoutParams();
				if (params.width < wrapper.getWidth() && resumed) {

					params.width = wrapper.getWidth();
					Log.e("ui_nav", "设置w:" + params.width);
					wrapper.setLayoutParams(params);
				}
			}
		}
	}


}
