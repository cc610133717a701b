package com.netease.bugo.sdk.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.bugo.sdk.core.BugoSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads through the system DownloadManager. Works on the application context, so that every
 * caller talks to the same DownloadManager; startDownload remembers the id of each url.
 */
public class DownloadHelper {
    private static final DownloadHelper instance = new DownloadHelper();
    private final Map<String, Long> downloadIds = new HashMap<>();
    private Context context;

    public static DownloadHelper getInstance() {
        return instance;
    }

    /**
     * The row of one download, as DownloadManager reports it.
     */
    public static class DownloadInfo {
        public int status;
        public long bytesDownloaded;
        public long totalBytes;
        public String localUri;
        public int reason;
    }

    /**
     * Starts downloading url, shown to the user under title; answers the download id.
     */
    public long enqueue(Context ctx, String url, String title) {
        context = ctx.getApplicationContext();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        return getDownloadManager().enqueue(request);
    }

    /**
     * Downloads an apk into the app's download folder, named after its md5 when one is given, and
     * remembers the id for getDownloadId.
     */
    public long startDownload(Context ctx, String url, String md5) {
        context = ctx.getApplicationContext();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        if (!TextUtils.isEmpty(md5)) {
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, md5 + ".apk");
        }
        long id = getDownloadManager().enqueue(request);
        synchronized (downloadIds) {
            downloadIds.put(url, id);
        }
        return id;
    }

    /**
     * The id startDownload gave for url, or 0 when it started none.
     */
    public long getDownloadId(String url) {
        synchronized (downloadIds) {
            Long id = downloadIds.get(url);
            return id == null ? 0 : id;
        }
    }

    /**
     * Null when DownloadManager has no row for the id.
     */
    public DownloadInfo queryDownload(long id) {
        Cursor cursor = getDownloadManager().query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DownloadInfo info = new DownloadInfo();
            info.status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            info.bytesDownloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            info.totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            info.localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            info.reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
            return info;
        } finally {
            cursor.close();
        }
    }

    public DownloadManager getDownloadManager() {
        if (context == null) {
            context = BugoSDK.getInstance().getContext().getApplicationContext();
        }
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }
}
