/*
 * Listens for the system download-complete broadcast and acts on downloads that DownloadHelper
 * recorded: APK files are opened, and other files produce a saved-at message. register installs
 * one instance on the application context. onReceive clears the download's entries from
 * DownloadHelper's pending maps before acting on the stored path.
 */
package com.renvozo.webview.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.renvozo.webview.R;

import app.download.DownloadHelper;
import app.webview.media.WebViewUtils;

public class DownloadCompletedReceiver extends BroadcastReceiver {
    /**
     * 是否注册了 {@link DownloadCompletedReceiver}
     */
    public static boolean registered = false;

    public static void register(Context context) {
        // Guards against registering twice. The flag is set only after registration succeeds, so a
        // failed attempt is retried on the next call.
        if (registered) {
            return;
        }

        try {
            // From API 33 the overload with flags is used, and RECEIVER_EXPORTED lets the system's
            // download broadcast reach this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Registering on the application context keeps the registration independent of the
                // lifecycle of the context that was passed in.
                context.getApplicationContext().registerReceiver(new DownloadCompletedReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(new DownloadCompletedReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }

            registered = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // -1 is used when the extra is missing; the map lookups below then find nothing unless
            // -1 was stored as a pending id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Both maps are cleared on completion. A null path means the download was never
            // recorded in pendingPaths, and nothing further happens.
            DownloadHelper.pendingUrls.remove(downloadId);
            String filePath = DownloadHelper.pendingPaths.remove(downloadId);
            if (filePath != null) {
                if (WebViewUtils.isApkFile(filePath)) {
                    try {
                        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        // If looking up the content uri or opening by uri throws, the file is
                        // opened by its path instead.
                        Uri downloadedUri = manager.getUriForDownloadedFile(downloadId);
                        WebViewUtils.openFileByUri(filePath, downloadedUri);
                    } catch (Exception ex) {
                        WebViewUtils.openFile(filePath);
                    }
                } else {
                    // For files that are not APKs, the localized saved-at text, a space and the
                    // path are passed to WebViewUtils.openUrl.
                    WebViewUtils.openUrl(context.getString(R.string.meitu_webview_pic_save_at) + " " + filePath);
                }
            }
        }
    }
}
