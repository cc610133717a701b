/*
 * Shows X5 web pages in a dialog-style activity, keeping them as a stack in one FrameLayout whose
 * list order is the drawing order and whose last entry is the current page. loadUrl fills the
 * stack with a fresh or preloaded X5 page and announces webview_show. showPreloadedPage pushes a
 * matching preloaded page on top, and goBack walks history and then retires pages to the bottom.
 * setBounds sizes and places the wrapper, so it depends on loadUrl having found it. Bridge calls
 * go to the current page, and lifecycle callbacks pause, resume and destroy every page in the
 * list.
 */
package com.netease.bugo.sdk.ui.activity;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.web.BugoJs;
import com.netease.bugo.sdk.web.WebViewHolder;
import com.netease.bugo.sdk.web.WebViewManager;
import com.netease.bugo.sdk.web.client2.DefaultWebViewBuilder;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

/**
 * 弹出式web页面
 */
public abstract class WebDialogActivity extends WebDialogFrameActivity {

	/**
	 * Page targeted by bridge calls and navigation; null until loadUrl runs.
	 */
	private WebViewHolder currentPage;
	/**
	 * Pages from bottom to top; retired pages move to the front with status -1 and are destroyed
	 * with the rest in onDestroy.
	 */
	private ArrayList<WebViewHolder> pages = new ArrayList<>();
	private FrameLayout wrapper;
	private WebViewManager.ViewFactory viewFactory = new DefaultWebViewBuilder();

	@Override
	boolean showPreloadedPage(View view, String url) {
		boolean showable = false;
		// Proceeds only when the request came from a page of this activity that is still active.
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
		WebViewHolder preloaded = takePreloadedPage(url, WebViewManager.FACTORY_TBS_WEBVIEW);
		if(preloaded != null){
			currentPage = preloaded;
			found = true;
		}
		if(found){
			Log.v("webview", "显示预载入url" + currentPage.uri.toString());
			// Moving the match to the end makes it the top view and the last entry, which
			// canGoBack and goBack rely on.
			pages.remove(currentPage);
			pages.add(currentPage);
			layoutViews();
		}
		return found;

	}

	/**
	 * Re-adds every view in list order, so the last page is drawn on top and retired pages sit
	 * beneath.
	 */
	private void layoutViews() {
		wrapper.removeAllViews();
		for(WebViewHolder holder : pages){
			wrapper.addView(holder.view);
		}
	}

	@Override
	protected void setBounds(int screenW, int screenH, int endX, int endY) {
		// The cast requires the wrapper's parent to be a FrameLayout. Example: setBounds(800, 600,
		// 40, 20) gives an 800x600 px wrapper offset 40 px right and 20 px down.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)wrapper.getLayoutParams();
		params.width = screenW;
		params.height = screenH;
		params.leftMargin = endX;
		params.topMargin = endY;
		wrapper.setLayoutParams(params);
	}

	@Override
	void loadUrl(final String url) {
		wrapper = findViewById(R.id.webview_wrapper);
		// The second argument asks for a preloaded page of the X5 type, the type new pages here also
		// get, so pages built for the other activity are not reused.
		WebViewHolder holder = WebViewManager.getInstance().findPreloaded(url, WebViewManager.FACTORY_TBS_WEBVIEW);
		// A new page is created with this activity as context, wrapped by the builder and marked
		// active. A reused page instead gets explicit MATCH_PARENT params and this activity.
		if(holder == null){
			holder = new WebViewHolder();
			holder.status = 0;
			holder.uri = Uri.parse(url);
			holder.client = viewFactory.createClient();
			holder.js = new BugoJs();
			WebView webView = new WebView(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			wrapper.addView(webView, params);
			holder.view = viewFactory.createView(this, webView, holder.client, holder.js, url);
			holder.type = WebViewManager.FACTORY_TBS_WEBVIEW;
			pages.add(holder);
			bindPage(holder);
			holder.activity = null;
		} else {
			Log.v("webview", "找到预加载:" + url);
			holder.status = 0;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			wrapper.addView(holder.view, params);
			pages.add(holder);
			holder.activity = this;
			bindPage(holder);
		}

		currentPage = pages.get(pages.size() - 1);
		// The show event is sent every time, without checking whether the page finished
		// preloading.
		sendEventToWeb("webview_show", "{\"url\" : \""+url+"\"}");
		((WebView)currentPage.view).getX5WebViewExtension();
	}

	@Override
	void reloadUrl(String url) {
		if(currentPage.view != null){
			((WebView)currentPage.view).stopLoading();
			((WebView)currentPage.view).loadUrl(url);
		}
	}

	@Override
	public void sendEventToWeb(String method, String data) {
		if(currentPage.view != null){
			// Data is Base64-encoded on one line to fit the single-quoted JS argument; null data
			// is written as the text null.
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
			String js = String.format("javascript:WVJBCallbacks['%s']('%s')", messageId, data == null ? null : android.util.Base64.encodeToString(data.getBytes(), android.util.Base64.NO_WRAP));
			Log.v("callback", js);
			((WebView) currentPage.view).evaluateJavascript(js, null);
		}
	}

	@Override
	int getLayoutRes() {
		return R.layout.bugo_activity_webdialog_tbs;
	}

	@Override
	boolean canGoBack() {
		if (((WebView) currentPage.view).canGoBack()) {
			return true;
		}
		// Stepping back past this page's history is allowed only when the page beneath is still
		// active.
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
			// Retires the page: its status becomes -1, its uri is cleared, it is unregistered and
			// moved to index 0, and the new last entry becomes current.
			currentPage.status = -1;
			currentPage.uri = null;
			WebViewManager.getInstance().removeView(currentPage.view);
			pages.remove(currentPage);
			pages.add(0, currentPage);
			currentPage = pages.get(pages.size() - 1);
			layoutViews();
		}
	}

	@Override
	View getWebView() {
		return currentPage.view;
	}

	@Override
	public int getWebMode() {
		// Returns 1 when the current view exposes an X5 extension, else 0.
		if(((WebView)currentPage.view).getX5WebViewExtension() != null){
			return 1;
		}else{
			return 0;
		}
	}

	@Override
	protected void onDestroy() {
		// Tells the current page it is closing before every page is unregistered and destroyed.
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
		// pauseTimers acts on all WebViews in the process; onResume resumes them after
		// super.onResume.
		for (WebViewHolder holder : pages) {
			if (holder.view != null) {
				((WebView) holder.view).pauseTimers();
				((WebView) holder.view).onPause();
			}
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		for (WebViewHolder holder : pages) {
			if (holder.view != null) {
				((WebView) holder.view).onResume();
				((WebView) holder.view).resumeTimers();
			}
		}
	}

}
