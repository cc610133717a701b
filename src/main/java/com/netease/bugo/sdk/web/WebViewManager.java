/*
 * Keeps a list of web view holders, preloads pages into off-screen views built by one of two
 * factories, and routes SDK callbacks and events to a page by vid. A preloaded holder has status
 * 1, and messages to it are injected as JavaScript into its view. Once status is 0 and an activity
 * is attached, messages are handed to that activity instead. Any type code other than
 * FACTORY_TBS_WEBVIEW is treated as the platform WebView.
 */
package com.netease.bugo.sdk.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.web.client.DefaultViewFactory;
import com.netease.bugo.sdk.web.client2.DefaultWebViewBuilder;

import java.util.ArrayList;

public class WebViewManager {

    /**
     * Type codes stored in WebViewHolder.type; they select the factory that builds a view and the
     * WebView class it is cast to.
     */
    public static final int FACTORY_ANDROID_WEBVIEW = 0;
    public static final int FACTORY_TBS_WEBVIEW = 1;

    private WebViewManager() {
    }

    private static volatile WebViewManager instance = new WebViewManager();

    public static WebViewManager getInstance() {

        return instance;
    }

    /**
     * Builds a view wired to a client and bridge that loads url; preloaded, when non-null, is an
     * existing view to reconfigure instead of a new one.
     */
    public interface ViewFactory {
        View createView(final Context context, final View preloaded, final ClientConfig client, final BugoJs js, final String url);

        ClientConfig createClient();
    }

    private ArrayList<WebViewHolder> holders = new ArrayList<>();


    private ViewFactory tbsFactory = new DefaultWebViewBuilder();

    private ViewFactory webkitFactory = new DefaultViewFactory();

    /**
     * Returns the first status-1 holder with the same host, path and type, or null. For example,
     * type 5 is checked as type 0.
     */
    public WebViewHolder findPreloaded(String url, int type) {

        int checkType = type == FACTORY_TBS_WEBVIEW ? FACTORY_TBS_WEBVIEW : FACTORY_ANDROID_WEBVIEW;
        Uri uri = Uri.parse(url);

        for (WebViewHolder holder : holders) {
            // status 1 为预载入状态
            if (holder.matchesUri(uri) && holder.type == checkType && 1 == holder.status) {
                return holder;
            }
        }
        return null;
    }

    /**
     * 移除view对应的记录
     */
    public void removeView(View view) {
        // Removing inside the for-each loop works only because the method returns right after,
        // before the iterator advances again.
        for (WebViewHolder holder : holders) {
            if (holder.view == view) {
                holders.remove(holder);
                Log.v("webview", "list size:" + holders.size());
                return;
            }
        }
    }

    /**
     * Does nothing if a matching status-1 holder exists, so repeated calls for one host, path and
     * type make one view. Otherwise a bridge with no activity is created, the factory builds the
     * view with the SDK context and starts loading url, and the holder is listed.
     */
    public void preload(String vid, String url, int type) {
        int checkType = type == FACTORY_TBS_WEBVIEW ? FACTORY_TBS_WEBVIEW : FACTORY_ANDROID_WEBVIEW;
        Uri uri = Uri.parse(url);

        boolean isExisted = false;
        for (WebViewHolder holder : holders) {
            if (holder.matchesUri(uri) && holder.type == checkType && 1 == holder.status) {
                isExisted = true;
                Log.v("webview", "预载入地址已存在:" + url + " ,类型=" + checkType);
                break;
            }
        }

        if (isExisted) {
            return;
        }

        WebViewHolder holder = new WebViewHolder();
        holder.status = 1;
        holder.uri = Uri.parse(url);
        holder.vid = vid;
        // The page sees isPageShow return false until an activity is set on this bridge.
        holder.js = new BugoJs();
        holder.js.setVid(holder.vid);
        switch (checkType) {
            case FACTORY_ANDROID_WEBVIEW:
                holder.client = webkitFactory.createClient();
                holder.view = webkitFactory.createView(BugoSDK.getInstance().getContext(), null, holder.client, holder.js, url);
                holder.type = FACTORY_ANDROID_WEBVIEW;
                break;
            case FACTORY_TBS_WEBVIEW:
                holder.client = tbsFactory.createClient();
                holder.view = tbsFactory.createView(BugoSDK.getInstance().getContext(), null, holder.client, holder.js, url);
                holder.type = FACTORY_TBS_WEBVIEW;
                break;
            default:
                break;
        }
        holders.add(holder);

        // 按屏幕实际尺寸布局并构建绘制缓存
        Point screenSize = new Point();
        ((android.view.WindowManager) BugoSDK.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(screenSize);
        // A view never attached to a window gets no layout pass, so without this it would stay at
        // zero size.
        holder.view.layout(0, 0, screenSize.x, screenSize.y);
        holder.view.buildDrawingCache();
        Log.v("webview", "mList size:" + holders.size());
    }

    /**
     * Only the first holder with this vid is used. A status-1 holder gets WVJBCallbacks[id] run in
     * its page, with data base64-encoded without line breaks. A status-0 holder with an activity
     * gets the raw data through the activity. Any other state drops the message.
     */
    public void sendCallback(String vid, String id, String data) {
        Log.v("webview", "sendWebCallback:vid=" + vid);
        for (WebViewHolder holder : holders) {
            if (holder.vid != null && holder.vid.equals(vid)) {
                Log.v("webview", "info:" + holder.status);
                if (1 == holder.status) {
                    // E.g. id "7" and data "ok" give javascript:WVJBCallbacks['7']('b2s='). Null
                    // data becomes the text null inside the quotes.
                    String script = String.format("javascript:WVJBCallbacks['%s']('%s')", id, data == null ? null : Base64.encodeToString(data.getBytes(), Base64.NO_WRAP));
                    Log.v("callback", script);
                    // The view's static type is View, so it is cast to the WebView class of the
                    // factory that built it.
                    switch (holder.type) {
                        case FACTORY_ANDROID_WEBVIEW:
                            if (holder.view != null) {
                                ((WebView) holder.view).evaluateJavascript(script, null);
                            }
                            break;
                        case FACTORY_TBS_WEBVIEW:
                            if (holder.view != null) {
                                ((com.tencent.smtt.sdk.WebView) holder.view).evaluateJavascript(script, null);
                            }
                            break;
                        default:
                            break;
                    }

                } else if (0 == holder.status && holder.activity != null) {
                    Log.e("webview", "已经加载数据了");
                    holder.activity.sendCallback(id, data);
                }
                break;
            }
        }

    }

    /**
     * True if any holder carries this vid, whatever its status or type.
     */
    public boolean isPreloaded(String vid) {
        for (WebViewHolder holder : holders) {
            if (holder.vid != null && holder.vid.equals(vid)) {
                Log.v("webview", "预载web vid:" + vid);
                return true;
            }
        }
        return false;
    }

    /**
     * Same routing as sendCallback, but a status-1 page gets bugoBridge.run(event, base64 params),
     * with event inserted without encoding; status 0 goes to the activity's onEvent.
     */
    public void sendEvent(String vid, String event, String params) {
        Log.v("webview", "sendEvent:vid=" + vid);
        for (WebViewHolder holder : holders) {
            if (holder.vid != null && holder.vid.equals(vid)) {
                Log.v("webview", "info:" + holder.status);
                if (1 == holder.status) {
                    String script = String.format("javascript:bugoBridge.run('%s', '%s')",
                            event, params == null ? null : Base64.encodeToString(params.getBytes(), Base64.NO_WRAP));

                    Log.e("event", script);
                    switch (holder.type) {
                        case FACTORY_ANDROID_WEBVIEW:
                            if (holder.view != null) {
                                ((WebView) holder.view).evaluateJavascript(script, null);
                            }
                            break;
                        case FACTORY_TBS_WEBVIEW:
                            if (holder.view != null) {
                                ((com.tencent.smtt.sdk.WebView) holder.view).evaluateJavascript(script, null);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (0 == holder.status && holder.activity != null) {
                    Log.e("webview", "已经加载数据了");
                    holder.activity.onEvent(event, params);
                }
                break;
            }
        }
    }


    /**
     * Lets the page owner claim navigations and hear when a page finishes loading.
     */
    public interface PageListener {
        boolean shouldOverrideUrl(View view, String url);

        void onPageFinished();
    }


    /**
     * Implemented by the WebViewClient that a factory's createClient returns, so createView can
     * cast it and install it on the view.
     */
    public interface ClientConfig {
        void setActivity(Activity activity);

        void setListener(PageListener listener);

        void setVid(String vid);
    }
}
