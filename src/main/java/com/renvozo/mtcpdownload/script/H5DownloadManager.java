/*
 * Tracks each page-started APK download as a record in a static map keyed by download URL, and
 * re-reads that record's status whenever the page asks. getAppInfo and getDownloadInfo both go
 * through refresh, which creates the record on first sight. Refresh also checks whether the app is
 * installed and polls DownloadHelper's progress. getAppInfo with query 0 starts a download for a
 * record that is none or paused. stopDownload turns a downloading record into paused, and cancel
 * drops the record. Status changes reach the page through notifyPage, but only while the script
 * set by saveScriptRef is still reachable.
 */
package com.renvozo.mtcpdownload.script;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.mtcpdownload.db.DownloadInfo;
import com.renvozo.mtcpdownload.entity.AppInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.download.helper.DownloadHelper;
import app.info.AppInfo2;

/**
 * The APK downloads that pages start ("mtbdownload"), run by the system download manager through
 * DownloadHelper. Status codes told to the page: 0 none, 1 downloading, 2 paused, 5 downloaded,
 * 6 installed.
 */
final class H5DownloadManager {

    static final int STATUS_NONE = 0;
    static final int STATUS_DOWNLOADING = 1;
    static final int STATUS_PAUSED = 2;
    static final int STATUS_DOWNLOADED = 5;
    static final int STATUS_INSTALLED = 6;

    /**
     * One record per download URL; an entry stays until cancel removes it.
     */
    private static final Map<String, AppInfo> APPS = new ConcurrentHashMap<>();
    /**
     * Extra data per package name; a later call for the same package replaces the earlier value.
     */
    private static final Map<String, String> EXTRA_PARAMS = new ConcurrentHashMap<>();
    /**
     * Weak, so this class does not keep the script alive; it starts empty, so notifyPage does
     * nothing until saveScriptRef is called.
     */
    private static WeakReference<DownloadScript> scriptRef = new WeakReference<>(null);

    private H5DownloadManager() {
    }

    static void saveScriptRef(DownloadScript script) {
        scriptRef = new WeakReference<>(script);
    }

    /** The page hears of status changes made here (there is no separate download process). */
    static void registerRemoteCallback() {
    }

    private static void notifyPage() {
        DownloadScript script = scriptRef.get();
        if (script != null) {
            script.callH5StatusChanged();
        }
    }

    static void putH5ExtensionParams(Context context, String packageName, String extraData) {
        // An empty package name or a null extra is dropped rather than stored.
        if (!TextUtils.isEmpty(packageName) && extraData != null) {
            EXTRA_PARAMS.put(packageName, extraData);
        }
    }

    /**
     * The installed check runs first, so an installed app reports 6 with progress 100 whatever its
     * download state. Progress is polled only for a downloading record that DownloadHelper still
     * holds an id for, and getCurrentProgress takes no URL.
     */
    private static AppInfo refresh(String url, String packageName) {
        AppInfo info = APPS.get(url);
        if (info == null) {
            info = new AppInfo(url, packageName);
            APPS.put(url, info);
        }
        if (AppInfo2.isAppInstalled(packageName)) {
            info.setStatus(STATUS_INSTALLED);
            info.setProgress(100);
        } else if (info.getStatus() == STATUS_DOWNLOADING && DownloadHelper.downloadIds.containsKey(url)) {
            int progress = DownloadHelper.getCurrentProgress();
            // A negative reading is shown as 0 and the status stays downloading; for example, -1
            // gives progress 0 and status 1.
            info.setProgress(Math.max(progress, 0));
            // A reading of 100 or more, for example 100, moves the record to 5.
            if (progress >= 100) {
                info.setStatus(STATUS_DOWNLOADED);
            }
        }
        return info;
    }

    /**
     * The app's state; unless the page only asks ({@code query} 1), a download that is not running
     * starts.
     */
    static AppInfo getAppInfo(Context context, String url, String packageName, int versionCode, String title,
                              int query, HashMap<String, String> extraMap, boolean silent) {
        // An empty URL returns null without creating a record.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        AppInfo info = refresh(url, packageName);
        // Any query other than 0 only reads. Downloading, downloaded and installed records never
        // restart. If downloadApk returns false, the status stays as it was and the page is not
        // told.
        if (query == 0 && (info.getStatus() == STATUS_NONE || info.getStatus() == STATUS_PAUSED)) {
            if (DownloadHelper.downloadApk(url)) {
                info.setStatus(STATUS_DOWNLOADING);
                notifyPage();
            }
        }
        return info;
    }

    /** The recorded state, or null when the page never downloaded this app. */
    static DownloadInfo getDownloadInfo(Context context, String url, String packageName, int versionCode,
                                        String title) {
        // An unknown URL gives null unless the app is installed; in that case refresh creates the
        // record.
        if (!APPS.containsKey(url) && !AppInfo2.isAppInstalled(packageName)) {
            return null;
        }
        AppInfo info = refresh(url, packageName);
        return new DownloadInfo(info.getStatus(), info.getExtrStatus(), info.getProgress());
    }

    static void stopDownload(Context context, String url) {
        // The helper is cancelled even when no record exists. Only a downloading record changes,
        // and as paused it can be restarted by getAppInfo.
        DownloadHelper.cancelDownload(url);
        AppInfo info = APPS.get(url);
        if (info != null && info.getStatus() == STATUS_DOWNLOADING) {
            info.setStatus(STATUS_PAUSED);
            notifyPage();
        }
    }

    static void install(Context context, String url, String packageName, int versionCode) {
        // Only the URL is used to find the file to install.
        DownloadHelper.installByUrl(url);
    }

    /** Starts the installed app; returns the status told to the page. */
    static int open(Context context, String url, String packageName, int versionCode) {
        // An empty package name or a missing launch intent falls back to the refreshed status,
        // which may create a record.
        Intent launch = TextUtils.isEmpty(packageName) ? null
                : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            return refresh(url, packageName).getStatus();
        }
        // NEW_TASK lets the activity start from a context that is not an activity.
        context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return STATUS_INSTALLED;
    }

    static void cancel(Context context, String url, String packageName, int versionCode) {
        DownloadHelper.cancelDownload(url);
        // With the record gone, getDownloadInfo returns null again unless the app is installed;
        // the page is told in every case.
        APPS.remove(url);
        notifyPage();
    }
}
