/*
 * Bridges Lua scripts to Android for opening, installing and tracking other apps, plus a few
 * device queries. Every public method returns an Object[] of status code (0 on success, -1 or -101
 * on failure), message, then any results, so Lua reads values by position. The SDK context comes
 * from the BugoSDK singleton, and logs, tips and Lua callbacks go through the BugoSdk singleton.
 * openApp does most of the work: it launches an installed package, or chooses between a vendor
 * market (gotoMarket), a deep link (openDeepLink) and an apk download (downloadApk). Lua can poll
 * the download's id with downloadStatus or open viewDownloads.
 */
package com.netease.bugo.sdk.lua.common;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.download.DownloadHelper;
import com.netease.bugo.sdk.lua.interfaces.ICommonAndroid;
import com.netease.bugo.sdk.util.LuaUtil;
import com.netease.bugo.sdk.util.NetworkUtil;
import com.netease.bugo.sdk.util.PackageUtil;
import com.netease.bugo.sdk.util.RomUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONObject;
import org.keplerproject.luajava.LuaObject;

public class CommonAndroid implements ICommonAndroid {

    private static final String ROOT_FILE_PATH = "bugoData";
    private static final String GAME_CONTAINER = "gameContainer";
    private static final String DEVICE_CONTAINER = "deviceContainer";

    private static final int SIZE = 4 * 1024;


    /**
     * Returns the DownloadHelper id for apkUrl. getDownloadId returning 0 means no download is
     * known for that url, so a new one starts and download_log is dispatched with appId, package,
     * md5 and url. A reused id dispatches nothing, so calling openApp twice for the same url
     * starts and logs only one download.
     */
    private long downloadApk(Context context, String appId, String packageName, String apkUrl, String apkMd5) {
        Log.v("openGame", "downloadApk");
        // Reuse a download that already exists for this url
        long id  = DownloadHelper.getInstance().getDownloadId(apkUrl);
        if (id != 0){
            return id;
        }else{
            long downloadId = DownloadHelper.getInstance().startDownload(context, apkUrl,apkMd5);
            BugoSdk.getInstance().dispatch("download_log", new Object[]{appId, packageName, apkMd5, apkUrl});
            Log.v("openGame", "download_id="+downloadId);
            return downloadId;
        }
    }

    private boolean gotoMarket(Context context, String appId, String packageName, boolean appendCaller) {
        String url = "market://details?id=" + packageName;
        // appendCaller adds the caller package as an extra query parameter; openApp passes true for
        // Eebbk devices.
        if(appendCaller){
            url += "&caller=" + context.getPackageName();
        }
        Uri uri = Uri.parse(url);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        boolean hasMarket = false;
        if (RomUtil.isXiaomi()) {
            marketIntent.setPackage("com.xiaomi.market");
            hasMarket = true;
        } else if (RomUtil.isVivo()) {
            marketIntent.setPackage("com.bbk.appstore");
            hasMarket = true;
        } else if (RomUtil.isEebbk()) {
            marketIntent.setPackage("com.eebbk.bbkmiddlemarket");
            hasMarket = true;
        } else if (RomUtil.isOppo()) {
            // On this ROM the first market package is targeted if installed, otherwise the second.
            // hasMarket is set either way, and the resolve step below decides whether anything
            // opens.
            if (PackageUtil.isInstalled(context, "com.heytap.market")) {
                marketIntent.setPackage("com.heytap.market");
            }else{
                marketIntent.setPackage("com.oppo.market");
            }
            hasMarket = true;
        }
        if (!hasMarket) {
            return false;
        } else {
            PackageManager packageManager = context.getPackageManager();
            // With MATCH_DEFAULT_ONLY the targeted market must accept an implicit ACTION_VIEW in
            // the default category. If it is absent or does not, false is returned and nothing is
            // started.
            if (marketIntent.resolveActivityInfo(packageManager, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                // Starting an activity from a context that is not an Activity, such as the
                // application context, requires FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
                if (!(context instanceof Activity)) {
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(marketIntent);
                    BugoSdk.getInstance().dispatch("market_log", new Object[]{appId});
                    return true;
                } catch (Exception e) {
                    Log.e("openGame", e.getMessage());
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Always returns true and dispatches market_log on both paths. The same intent is reused:
     * deepLink is tried first, and if nothing resolves it the data is swapped to wapLink. The
     * resolve check uses the SDK context's package manager, while the activity is started from the
     * given context.
     */
    private boolean openDeepLink(Context context, String appId, String deepLink, String wapLink) {
        Log.v("openGame", "openDeepLink");
        Intent deeplinkIntent = new Intent(Intent.ACTION_VIEW);
        deeplinkIntent.setData(Uri.parse(deepLink));
        if (deeplinkIntent.resolveActivity(BugoSDK.getInstance().getContext().getPackageManager()) != null) {
            if (!(context instanceof Activity)) {
                deeplinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(deeplinkIntent);
            BugoSdk.getInstance().dispatch("market_log", new Object[]{appId});
            return true;
        } else {
            // No handler for the deep link, fall back to the web link
            deeplinkIntent.setData(Uri.parse(wapLink));
            if (!(context instanceof Activity)) {
                deeplinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(deeplinkIntent);
            BugoSdk.getInstance().dispatch("market_log", new Object[]{appId});
            return true;
        }
    }

    /**
     * Asks the remote service to run checkUpdate and ignores whatever that call returns. The
     * result is {0, null} once the binder call completes, or {-1, message} if it raises
     * RemoteException.
     */
    @Override
    public Object[] channelUpdate() {
        try {
            BugoSdk.getInstance().getRemoteService().callMethod("checkUpdate", null, null);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new Object[]{-1, "远程调用失败"};
        }
        return new Object[]{0, null};
    }

    @Override
    public Object[] downloadStatus(long downloadId) {
        // The third element tells Lua whether DownloadHelper knows this id. When it is true,
        // status, bytes downloaded, total bytes, local uri and reason follow in that order. An
        // unknown id still gets code 0.
        DownloadHelper.DownloadInfo downloadInfo = DownloadHelper.getInstance().queryDownload(downloadId);
        if (downloadInfo != null) {
            return new Object[]{0, null, true, downloadInfo.status, downloadInfo.bytesDownloaded, downloadInfo.totalBytes, downloadInfo.localUri, downloadInfo.reason, };
        } else {
            return new Object[]{0, null, false};
        }
    }

    /**
     * Returns {0, null} at once. The installed-package list is built on the io scheduler and
     * delivered on the main thread, then handed to the Lua callback together with ctx.
     */
    @Override
    public Object[] getinstalledPackagesAsync(final LuaObject callback, final Object ctx) {
        Observable.create(new ObservableOnSubscribe<ArrayList<String>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<String>> emitter) throws Exception {
                emitter.onNext(PackageUtil.getInstalledPackages(BugoSDK.getInstance().getContext()));
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<String>>() {
                    @Override
                    public void accept(final ArrayList<String> packages) throws Exception {
                        // The list becomes a Lua table in the callback's own LuaState, and because
                        // of observeOn this happens on the main thread.
                        BugoSdk.getInstance().callLua(callback, ctx, new Object[]{LuaUtil.toLuaTable(callback.getLuaState(), packages)});
                    }
                });
        return new Object[]{0, null};
    }

    /**
     * Reports as its third element a boolean chosen from channel_status in the channelInfo JSON
     * and the device ROM.
     */
    @Override
    public Object[] isChannelLink(String channelInfo) {
        String deepLink = null;
        String wapLink = null;
        int channelStatus = 0;
        // Parse errors are only printed. A null or malformed channelInfo, or one without
        // channel_status, leaves the status at 0 and takes the first branch.
        try {
            JSONObject info= new JSONObject(channelInfo);
            if(info.has("deep_link")) deepLink = info.getString("deep_link");
            if(info.has("wap_link")) wapLink = info.getString("wap_link");
            if(info.has("channel_status")) channelStatus = info.getInt("channel_status");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // For any status other than 1, only the first two ROM checks give true. For example,
        // status 0 on an unmatched ROM gives {0, null, false}.
        if (channelStatus != 1) {
            if (RomUtil.isHuawei()) {
                return new Object[]{0, null, true};
            }
            // 小天才的直连用户下载
            if (RomUtil.isEebbk()) {
                return new Object[]{0, null, true};
            }
            // 都是用户下载
            return new Object[]{0, null, false};
        } else {
            // With status 1, each of the three market ROMs gives true only if its market package
            // has a launch intent. A missing SDK context yields -101 with false, and only this
            // branch checks for it.
            Context context = BugoSDK.getInstance().getContext();
            // 存在上下文才能判断
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                if (RomUtil.isHuawei()) {
                    return new Object[]{0, null, true};
                }
                if (RomUtil.isEebbk()) {
                    return new Object[]{0, null, true};
                }
                // 存在小米市场， 返回市场安装
                if (RomUtil.isXiaomi()) {
                    Intent marketIntent = packageManager.getLaunchIntentForPackage("com.xiaomi.market");
                    return new Object[]{0, null, marketIntent != null}; // 小米市场的直连
                } else if (RomUtil.isVivo()) {
                    Intent marketIntent = packageManager.getLaunchIntentForPackage("com.bbk.appstore");
                    return new Object[]{0, null, marketIntent != null};
                } else if (RomUtil.isOppo()) {
                    Intent marketIntent = packageManager.getLaunchIntentForPackage("com.oppo.market");
                    return new Object[]{0, null, marketIntent != null};
                } else {
                    // 非以上市场时， 走用户下载行
                    return new Object[]{0, null, false};
                }
            } else {
                return new Object[]{-101, "no context existed", false};
            }
        }
    }

    /**
     * Null or empty names are rejected with -1 before PackageUtil is called. Otherwise the
     * installed flag is the third element.
     */
    @Override
    public Object[] isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return new Object[]{-1, "empty package name"};
        }
        Context context = BugoSDK.getInstance().getContext();
        return new Object[]{0, null, PackageUtil.isInstalled(context, packageName)};
    }

    /**
     * Launches packageName if it is installed. Otherwise the route depends on connectivity,
     * channel_status and ROM. The third element is the download id when a download is started or
     * reused. It is 0 for every other successful outcome: a launch, a market or deep link opened,
     * or only a tip shown.
     */
    @Override
    public Object[] openApp(String appId, String packageName, String apkUrl, String apkMd5, String channelInfo) {
        Log.e("lua", "openGame for android");
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            // A null launch intent means the package is not installed or has no launcher activity,
            // and both cases take the install path.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent == null) {
                // With no network only a tip is shown.
                if(NetworkUtil.getNetworkType(context) == NetworkUtil.NETWORK_NONE){
                    BugoSdk.getInstance().getUI().showTip(null, "当前网络异常，请检查后重试", 2);
                }else {
                    int channelStatus = 0;
                    String deepLink = null;
                    String wapLink = null;
                    // Parsing works as in isChannelLink, so a bad or missing channelInfo gives
                    // status 0 and takes the direct-download branch.
                    try {
                        JSONObject info= new JSONObject(channelInfo);
                        if(info.has("deep_link")) deepLink = info.getString("deep_link");
                        if(info.has("wap_link")) wapLink = info.getString("wap_link");
                        if(info.has("channel_status")) channelStatus = info.getInt("channel_status");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    Log.v("openGame", "deeplink:"+deepLink);
                    Log.v("openGame", "waplink:"+wapLink);
                    Log.v("openGame", "channel_status:"+channelStatus);
                    if(channelStatus != 1){
                        //用户直接下载
                        if (RomUtil.isHuawei()) {
                            BugoSdk.getInstance().getUI().showTip(null, "华为市场审核中，敬请期待", 2);
                        } else if (RomUtil.isEebbk()) {
                            BugoSdk.getInstance().getUI().showTip(null, "敬请期待", 2);
                        }else{
                            // The id from downloadApk is returned straight away, for example {0,
                            // null, 42}. Without an apk url only a tip is shown.
                            if(!TextUtils.isEmpty(apkUrl)){
                                long downloadId = downloadApk(context, appId, packageName, apkUrl, apkMd5);
                                return new Object[]{0, null, downloadId};
                            }else{
                                BugoSdk.getInstance().getUI().showTip(null, "敬请期待", 2);
                            }
                        }
                    }else {
                        // The deep link is tried only when both links are non-empty, because
                        // openDeepLink falls back to wapLink whenever the deep link is not
                        // resolved.
                        if (RomUtil.isHuawei()) {
                            if(TextUtils.isEmpty(deepLink) || TextUtils.isEmpty(wapLink)) {
                                BugoSdk.getInstance().getUI().showTip(null, "华为市场审核中，敬请期待", 2);
                            }else{
                                openDeepLink(context, appId, deepLink, wapLink);
                            }
                        } else if (RomUtil.isEebbk()) {
                            // This ROM's market is the only one given appendCaller true. If it
                            // fails, a tip is shown and no apk download is tried.
                            if (!gotoMarket(context, appId, packageName, true)) {
                                BugoSdk.getInstance().getUI().showTip(null, "敬请期待", 2);
                            }
                        }else{
                            // Try the device market first, then fall back to downloading the apk
                            if (!gotoMarket(context, appId, packageName, false)) {
                                // gotoMarket also returns false on ROMs that have no known market,
                                // so those devices go straight to the apk download.
                                if(!TextUtils.isEmpty(apkUrl)){
                                    long downloadId = downloadApk(context, appId,packageName, apkUrl, apkMd5);
                                    return new Object[]{0, null, downloadId};
                                }else{
                                    BugoSdk.getInstance().getUI().showTip(null, "敬请期待", 2);
                                }
                            }
                        }
                    }
                }
            } else {
                // NEW_TASK is added unconditionally here because the SDK context may not be an
                // Activity.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }
            return new Object[]{0, null, 0};
        }
        // Without an SDK context nothing is attempted. Unlike the success path, this array has no
        // third element.
        return new Object[]{-101, "no context existed"};
    }

    /**
     * Opens the system downloads list. If no activity handles ACTION_VIEW_DOWNLOADS a tip is
     * shown, but the result is still {0, null}; only a missing context gives -101.
     */
    @Override
    public Object[] viewDownloads() {
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            if (intent.resolveActivity(BugoSDK.getInstance().getContext().getPackageManager()) != null) {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else {
                BugoSdk.getInstance().getUI().showTip(null, "呀，跳转失败了！", 2);
            }
            return new Object[]{0, null};
        }
        return new Object[]{-101, "no context existed"};
    }

}
