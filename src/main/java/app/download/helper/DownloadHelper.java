/*
 * Runs APK downloads through the Android DownloadManager and reports their state to one static
 * DownloadCallback on the main thread. startDownload enqueues a request and records the URL-to-id
 * and id-to-path mappings in two concurrent maps. queryProgress then hands a QueryTask to a
 * background executor, which replaces the single static Timer with one that runs a PollTask every
 * second. Each poll reads the download's status row, updates the shared progress value and fires
 * the matching notify method; success stops polling and may install the file, while failure
 * cancels the download and deletes its file. All state is static, so only one poll timer runs at a
 * time across all URLs, and pendingEvent keeps the latest notification.
 */
package app.download.helper;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtcpdownload.util.Utils;
import com.renvozo.mtcpweb.R;

import app.image.util.BackgroundExecutor;
import app.image.util.DeviceUtils2;
import app.image.util.FrameCache;
import app.image.util.MainThreadUtils;
import app.image.util.SdkLog;
import app.io.FileUtils;
import app.webview.media.WebViewUtils;

import java.io.File;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: apk下载助手
 */

public class DownloadHelper {

    /**
     * Maps each tracked download URL to its DownloadManager id. An entry is added only when
     * startDownload enqueues a file whose name ends in .apk, and cancelDownload removes it. While
     * the entry exists, startDownload and resumeQuery treat the URL as already downloading.
     */
    public static final ConcurrentHashMap<String, Long> downloadIds = new ConcurrentHashMap<>();//  下载的URL和当前Id

    /**
     * Maps a DownloadManager id to the local path computed for it in startDownload. Polling reads
     * it to find the file to install, and cancelDownload removes the entry and deletes that file.
     */
    public static final ConcurrentHashMap<Long, String> downloadPaths = new ConcurrentHashMap<>();

    /**
     * 定时器、进行下载状态的采集上报
     */
    public static Timer timer;
    /**
     * Last computed percentage, shared by all downloads. It is -1 before anything runs, 0 after
     * stopTimer and after each new enqueue, the byte-count ratio while the download runs, and 100
     * on success.
     */
    public static int progress = -1;

    /**
     * Snapshot of the latest notify call, written on the calling thread before the callback is
     * posted. Each notify method stores its own type code: finished 4, progress 3, running 2,
     * pending 1, and error and success 0.
     */
    public static PendingEvent pendingEvent = new PendingEvent();
    /**
     * Single receiver for all downloads. It is volatile so that a callback cleared by reset or
     * release on one thread is seen by the main-thread runnables, which test it again before
     * calling.
     */
    public static volatile DownloadCallback callback;

    /**
     * Replaces any previous receiver; only one callback is held, so a later registration takes
     * over notifications for every URL.
     */
    public static void setCallback(DownloadCallback keepResumeDownloadCallback) {
        callback = keepResumeDownloadCallback;

    }

    /**
     * Removes the download for url from DownloadManager when its stored id is positive and an
     * Application is available. It then forgets the id in both maps, deletes the local file if one
     * exists, and stops polling. Polling stops even when url was never tracked, and any exception
     * is logged and swallowed.
     */
    public static void cancelDownload(String url) {
        SdkLog.warn("DownloadHelper", "cancelDownload url = " + url);
        try {
            if (downloadIds.containsKey(url)) {
                long queId = downloadIds.get(url);
                Application application = BaseApplication.getApplication();
                if (queId > 0 && application != null) {
                    if (SdkLog.enabled) {
                        SdkLog.warn("DownloadHelper", "cancelDownload id = " + queId +
                                ",sDownloadMap.size" + downloadIds.size());
                    }
                    DownloadManager downloadManager =
                            (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
                    downloadManager.remove(queId);
                }
                // The URL entry is dropped even when the DownloadManager removal was skipped, so a
                // later startDownload for the same URL enqueues a new request.
                downloadIds.remove(url);
                String downloadFilePath = "";
                if (downloadPaths.containsKey(queId)) {
                    downloadFilePath = downloadPaths.get(queId);
                    downloadPaths.remove(queId);
                }
                if (!TextUtils.isEmpty(downloadFilePath) && new File(downloadFilePath).exists()) {
                    new File(downloadFilePath).delete();
                    if (SdkLog.enabled) {
                        SdkLog.warn("DownloadHelper", "cancelDownload downloadFilePath = " +
                                downloadFilePath + " file has deleted.");
                    }
                }
            }
            // There is only one static timer, so this also stops polling for whichever other URL
            // was being watched.
            stopTimer();
        } catch (Throwable e) {
            if (SdkLog.enabled) {
                SdkLog.error("DownloadHelper", "cancelDownload err url = " + url, e);
            }
        }
    }

    /**
     * 停止传输定时器
     */
    public static synchronized void stopTimer() {
        // Synchronized on the class, which is the same lock QueryTask holds while swapping timers,
        // so a cancel cannot interleave with the creation of a new timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Progress returns to 0 on every stop. This is why the success path sets 100 only after
        // stopping, and why handleFailure reports 0.
        progress = 0;
    }

    /**
     * Stops polling and drops the callback. Downloads already in DownloadManager keep running and
     * stay in both maps.
     */
    public static final void release() {
        reset();
        callback = null;
    }

    /**
     * Records a finished event and posts onFinished to the main thread. The callback is tested
     * before posting and again inside the runnable, because it may be cleared in between.
     */
    public static void notifyFinished(final String url, final String path) {
        pendingEvent.url = url;
        pendingEvent.path = path;
        pendingEvent.type = 4;
        if (callback != null) {
            MainThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFinished(url, path);
                    }
                }
            });
        }

    }

    /**
     * handleFailure calls this after the download has been cancelled, so value is then the reset
     * progress of 0.
     */
    public static void notifyProgress(final String url, final int value) {
        pendingEvent.url = url;
        pendingEvent.value = value;
        pendingEvent.type = 3;
        if (callback != null) {
            MainThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onProgress(url, value);
                    }
                }
            });
        }

    }

    public static void notifyRunning(final String url, final int value) {
        pendingEvent.url = url;
        pendingEvent.value = value;
        pendingEvent.type = 2;
        if (callback != null) {
            MainThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onRunning(url, value);
                    }
                }
            });
        }

    }

    /**
     * Passes the URL, not a message, to onError; pendingEvent.value keeps whatever the previous
     * event stored.
     */
    public static void notifyError(final String url) {
        pendingEvent.url = url;
        pendingEvent.type = 0;
        if (callback != null) {
            MainThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(url);
                    }
                }
            });
        }

    }

    /**
     * startDownload calls this with 0 right after enqueueing, and polling calls it with the
     * current shared progress.
     */
    public static void notifyPending(final String url, final int value) {
        pendingEvent.url = url;
        pendingEvent.value = value;
        pendingEvent.type = 1;
        if (callback != null) {
            MainThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onPending(url, value);
                    }
                }
            });
        }

    }

    /**
     * Passes the URL to onSuccess. Polling uses this when DownloadManager reports success but no
     * file exists at the recorded path, after the tracking has already been cancelled.
     */
    public static void notifySuccess(final String url) {
        pendingEvent.url = url;
        pendingEvent.value = 0;
        pendingEvent.type = 0;
        if (callback != null) {
            MainThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(url);
                    }
                }
            });
        }

    }


    /**
     * 只下载APK 到应用私有目录
     *
     * @param url
     * @return
     */
    public static boolean downloadApk(String url) {
        // Passes no Content-Disposition and the APK mime type from DeviceUtils2, so the name comes
        // from guessing on the URL or falls back to application.apk.
        return startDownload(url, null, DeviceUtils2.getApkMimeType());
    }

    /**
     * Logs every entry of downloadIds for debugging, and only when SdkLog is enabled.
     */
    public static void printDownloadMap() {
        if ((downloadIds == null || downloadIds.size() == 0) && SdkLog.enabled) {
            SdkLog.error("DownloadHelper", "testPrintDownloadMap sDownloadMap is null or empty.");
        }
        for (String key : downloadIds.keySet()) {
            if (SdkLog.enabled) {
                SdkLog.error("DownloadHelper", "testPrintDownloadMap ,key = " + key +
                        ",value = " + downloadIds.get(key));
            }
        }
    }

    /**
     * Stores the timer as the single shared one and returns it, so QueryTask can schedule on it in
     * the same expression.
     */
    public static Timer setTimer(Timer timer) {
        DownloadHelper.timer = timer;
        return timer;
    }

    public static Timer getTimer() {
        return timer;
    }

    /**
     * Local directory under FrameCache's files path. resolveFileName checks it for name
     * collisions, and the paths stored in downloadPaths are built from it.
     */
    public static String getDownloadDir() {
        return FrameCache.getFilesPath() + File.separator + "download";
    }

    /**
     * Returns true only when a new .apk download was enqueued and polling started. An empty URL,
     * an already tracked URL, a directory that cannot be created, a non-.apk name or an exception
     * all return false. A non-.apk file is still enqueued, but it is never tracked or polled.
     */
    public static boolean startDownload(String url, String contentDisposition,
                                        String mimeType) {
        if (TextUtils.isEmpty(url)) {
            if (SdkLog.enabled) {
                SdkLog.error("DownloadHelper", "downloadApk url is null or length = 0");
            }
            return false;
        }
        Application application = BaseApplication.getApplication();
        try {
            if (SdkLog.enabled) {
                SdkLog.error("DownloadHelper", "downloadApk ," + downloadIds.size()
                        + ", sDownloadMap.get " + downloadIds.get(url) + ",url:"
                        + url + ",mDownloadCallback : " + callback);
                printDownloadMap();
            }

            // A tracked URL is not enqueued twice: polling restarts with auto-install on, and the
            // call reports false.
            if (downloadIds.containsKey(url)) {
                if (SdkLog.enabled) {
                    SdkLog.error("DownloadHelper", "file is downloading! will query and return. "
                            + url + ",mDownloadCallback : " + callback);
                }
                queryProgress(url, downloadIds.get(url),true);
                return false;
            }
            // The directory must exist before resolveFileName checks it for a file with the same
            // name.
            if (!FrameCache.ensureDirectory(getDownloadDir())) {
                if (SdkLog.enabled) {
                    SdkLog.error("DownloadHelper", "dir error. " + FrameCache.getFilesPath() + File.separator + "download");
                }
                return false;
            }
            String fileName = resolveFileName(url, contentDisposition, mimeType);
            String downloadDir = getDownloadDir();
            String downloadFilePath = downloadDir + File.separator + fileName;
            String extension = FileUtils.getExtension(fileName);
            if (!TextUtils.isEmpty(extension)) {
                // Resolve the mime type based on current file extension.
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }

            DownloadManager downloadManager =
                    (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(fileName);
            request.setMimeType(mimeType);
            request.setDestinationInExternalFilesDir(application, "download" + File.separator, fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            long downLoadId = downloadManager.enqueue(request);
            SdkLog.debug("DownloadHelper", "downloadApk() path = " + downloadFilePath);
            // Progress restarts at 0 for the new download because the value is shared with any
            // earlier one.
            progress = 0;

            // Only APK names are registered and polled. For example, a guessed name of report.pdf
            // is downloaded by the system but leaves both maps untouched, and the method returns
            // false.
            if (fileName.endsWith(".apk")) {

                downloadPaths.put(downLoadId, downloadFilePath);
                downloadIds.put(url, downLoadId);
                notifyPending(url, 0);
                queryProgress(url, downLoadId,true);
                return true;
            }
        } catch (Throwable e) {
            if (SdkLog.enabled) {
                SdkLog.error("DownloadHelper", "download error. ", e);
            }
            WebViewUtils.openUrl(application.getString(R.string.webview_download_failed));

        }
        return false;
    }

    /**
     * Guesses a file name from the url, Content-Disposition and mime type, falling back to
     * application.apk. If a file with that name already exists in getDownloadDir, it inserts a
     * random number below 10000. For example, an existing app.apk becomes something like
     * app4821.apk; everything from the first dot on is replaced by .apk.
     */
    public static String resolveFileName(String url, String contentDisposition, String mimeType) {
        String fileName = DeviceUtils2.guessFileName(url, contentDisposition, mimeType);
        if (TextUtils.isEmpty(fileName)) {
            fileName = "application.apk";
        }
        String downloadDir = getDownloadDir();
        String downloadFilePath = downloadDir + File.separator + fileName;
        File downloadFile = new File(downloadFilePath);
        if (downloadFile.exists()) {
            try {
                // A name without a dot makes indexOf return -1 and substring throw; the exception
                // is swallowed and the unchanged name is returned.
                fileName = fileName.substring(0, fileName.indexOf("."))
                        + new Random().nextInt(10000) + ".apk";
                SdkLog.warn("DownloadHelper", fileName + " apk file exist, rename : " + fileName);
            } catch (Throwable igonre) {
            }
        }
        return fileName;
    }

    /**
     * Writes the shared progress that every notify call using getCurrentProgress reports, and
     * returns the value written.
     */
    public static int setProgress(int progress) {
        DownloadHelper.progress = progress;
        return progress;
    }

    public static int getProgress() {
        return progress;
    }

    public static PendingEvent getPendingEvent() {
        return pendingEvent;
    }

    /**
     * Mutable holder for the latest notification. Each field is volatile on its own, so a reader
     * can see the url from one event and the type from another written concurrently.
     */
    public static final class PendingEvent {

        public volatile String url;
        public volatile String path;
        public volatile int value = 0;
        public volatile int type = 0;

    }

    public static int getCurrentProgress() {
        return getProgress();

    }

    /**
     * Hands the file to Utils.installApp only when the path is non-empty and the file exists;
     * otherwise it only logs.
     */
    public static void installFile(String filePath) {
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            Utils.installApp(BaseApplication.getApplication(), new File(filePath));
        } else {
            if (SdkLog.enabled) {
                SdkLog.error("DownloadHelper", " install ,but path is null ,or file not exist." +
                        "path = " + filePath);
            }
        }
    }

    public static void installApk(String path) {
        installFile(path);
    }

    /**
     * Installs the file recorded for a tracked URL. An untracked URL, a non-positive id, or an id
     * with no stored path does nothing.
     */
    public static void installByUrl(String dlurl) {
        if (TextUtils.isEmpty(dlurl)) {
            if (SdkLog.enabled) {
                SdkLog.error("DownloadHelper", " installByDlUrl ,but url is null.");
            }
            return;
        }
        if (downloadIds != null && downloadIds.containsKey(dlurl)) {
            long quId = downloadIds.get(dlurl);
            if (quId > 0 && null != downloadPaths && downloadPaths.containsKey(quId)) {
                if (SdkLog.enabled) {
                    SdkLog.debug("DownloadHelper", " installByDlUrl .path = " + downloadPaths
                            .get(quId));
                }
                installFile(downloadPaths.get(quId));
            }
        }
    }

    public static void stopPolling() {
        stopTimer();
    }

    /**
     * Stops polling and clears the callback, leaving both maps and any running system downloads as
     * they are.
     */
    public static void reset() {
        stopTimer();
        callback = null;
    }

    /**
     * Rejects an empty URL or a non-positive id; otherwise starts polling on a background thread.
     * The new poll replaces whichever download was being polled before.
     */
    public static void queryProgress(String url, long queId,boolean autoInstall) {
        if (TextUtils.isEmpty(url) || queId <= 0) {
            SdkLog.error("DownloadHelper", "queryDlPrograss, but url or queId is invalide, url = "
                    + url + ",queID = " + queId);
            return;
        }

        BackgroundExecutor.execute(new QueryTask(url, queId,autoInstall));
    }

    /**
     * Restarts polling for a URL still present in downloadIds and returns true. Returns false for
     * an empty or untracked URL, or when an exception occurs.
     */
    public static boolean resumeQuery(String url, boolean autoInstall) {
        if (TextUtils.isEmpty(url)) {
            if (SdkLog.enabled) {
                SdkLog.error("DownloadHelper", "downloadApk url is null or length = 0");
            }
            return false;
        }
        try {
            if (downloadIds.containsKey(url)) {
                if (SdkLog.enabled) {
                    SdkLog.error("DownloadHelper", "file is downloading! will query and return. "
                            + url + ", mDownloadCallback : " + callback);
                }
                queryProgress(url, downloadIds.get(url), autoInstall);
                return true;
            }

        } catch (Throwable igorne) {

        }
        return false;


    }

    /**
     * Background job that installs a new one-second poll timer for one download id. autoInstall
     * decides whether a success seen on the first poll also installs the APK.
     */
    private static final class QueryTask implements Runnable {

        final String url;

        final long downloadId;

        final boolean autoInstall;

        QueryTask(String url, long downloadId, boolean autoInstall) {
            this.url = url;
            this.downloadId = downloadId;
            this.autoInstall = autoInstall;
        }

        @Override
        public void run() {
            try {
                final DownloadManager.Query baseQuery = new DownloadManager.Query();
                // Holding the class lock makes stopping the old timer and storing the new one a
                // single step with respect to stopTimer.
                synchronized (DownloadHelper.class) {
                    stopPolling();
                    Timer newTimer = setTimer(new Timer());
                    SdkLog.error("DownloadHelper", "queryDlPrograss has new timer, url = " + url
                            + ",queID = " + downloadId + ",mDownloadCallback : " + callback);
                    final DownloadManager downloadManager = (DownloadManager) BaseApplication.getApplication()
                            .getSystemService(Context.DOWNLOAD_SERVICE);
                    final PollTask pollTask = new PollTask(this, downloadManager, baseQuery);
                    // The first poll runs after 1000 ms and then every 1000 ms until stopPolling
                    // cancels the timer.
                    newTimer.schedule(pollTask, 1000, 1000);
                }
            } catch (Throwable ignore) {
                if (SdkLog.enabled) {
                    SdkLog.error("DownloadHelper", "", ignore);
                }

            }
        }

        /**
         * Timer task that queries DownloadManager for one id and turns its status into progress
         * notifications, installation or cancellation.
         */
        private class PollTask extends TimerTask {

            private final QueryTask owner;

            private final DownloadManager downloadManager;

            private final DownloadManager.Query baseQuery;

            /**
             * Counts the polls that found a status column; only this timer's single thread touches
             * it.
             */
            int queryCount = 0;

            public PollTask(QueryTask queryTask, DownloadManager downloadManager,
                            DownloadManager.Query baseQuery) {
                owner = queryTask;
                this.downloadManager = downloadManager;
                this.baseQuery = baseQuery;
            }

            /**
             * Stops polling, cancels the download and deletes its file, then reports the progress,
             * which stopTimer has reset to 0.
             */
            public final void handleFailure() {
                stopPolling();
                cancelDownload(owner.url);
                notifyProgress(owner.url, getCurrentProgress());
            }

            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = downloadManager.query(
                            baseQuery.setFilterById(owner.downloadId));
                    // A missing row for the id, such as after the download was removed from
                    // DownloadManager, is handled as a failure.
                    if (cursor != null && cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (index >= 0) {
                            // Incremented before the status is checked, so it is 1 on the first
                            // poll that reads a status.
                            ++queryCount;
                            int status = cursor
                                    .getInt(index);
                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                // Polling must stop before progress is set, because stopping
                                // resets progress to 0.
                                stopPolling();
                                setProgress(100);
                                if (downloadPaths.containsKey(owner.downloadId)
                                        && FileUtils.isFileExists(downloadPaths.get(owner.downloadId))) {
                                    // With autoInstall false, a success seen on the very first
                                    // poll (queryCount 1) only notifies. A success seen on a later
                                    // poll (queryCount 2 or more) also installs.
                                    if (owner.autoInstall || queryCount > 1) {
                                        installApk(downloadPaths.get(owner.downloadId));
                                    }
                                    notifyFinished(owner.url, downloadPaths.get(owner.downloadId));
                                } else {
                                    // A success with no recorded path or no existing file cancels
                                    // the tracking and reports onSuccess with the URL instead of
                                    // onFinished.
                                    cancelDownload(owner.url);
                                    notifySuccess(owner.url);
                                }
                            } else if (status == DownloadManager.STATUS_PENDING) {
                                notifyPending(owner.url, getCurrentProgress());
                            } else if (status == DownloadManager.STATUS_RUNNING
                                    || status == DownloadManager.STATUS_PAUSED) {
                                index = cursor
                                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                                // Missing columns default to 0 bytes downloaded and a total of 1,
                                // which gives 0 percent.
                                int bytesDownloaded = index >= 0 ? cursor.getInt(index) : 0;
                                index = cursor
                                        .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                                int bytesTotal = index >= 0 ? cursor.getInt(index) : 1;
                                if (SdkLog.enabled) {
                                    SdkLog.debug("DownloadHelper", " STATUS = " + status +
                                            "  ," + "bytesDownloaded = " + bytesDownloaded + "," +
                                            "bytesTotal = " + bytesTotal);
                                }
                                // Float division, then scaling, then truncation: 2,500,000 of
                                // 10,000,000 bytes gives 25. A total of 0 or less, as happens
                                // before the size is known, gives 0.
                                int progress = bytesTotal > 0 ? (int) ((bytesDownloaded * 1.0f / bytesTotal) *
                                        100) : 0;
                                setProgress(progress);
                                if (status == DownloadManager.STATUS_RUNNING) {
                                    notifyPending(owner.url, getCurrentProgress());
                                } else {
                                    notifyRunning(owner.url, getCurrentProgress());
                                }
                            } else if (status == DownloadManager.STATUS_FAILED) {
                                // Removes a failed download from DownloadManager, deletes any file
                                // at its recorded path and stops the timer.
                                handleFailure();
                            } else {
                                // Any other status value reaches onError without stopping the
                                // timer, so the error is reported again on each poll.
                                notifyError(owner.url);
                            }
                        }
                    } else {
                        handleFailure();
                    }
                } catch (Throwable ignore) {
                    // An exception during a poll is only logged, and the timer keeps running.
                    if (SdkLog.enabled) {
                        SdkLog.error("DownloadHelper", " queryDlPrograss() err.", ignore);
                    }
                } finally {
                    // The cursor is closed on every poll, including after an exception.
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Throwable ignore) {
                        }
                    }
                }
            }
        }
    }
}
