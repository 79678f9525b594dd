/*
 * Downloads APK files through the system DownloadManager into the public Downloads folder, then
 * installs or launches them. startApkDownload first tries to reuse an earlier download: it may
 * launch the app if it is already installed, or hand the existing file to checkApkAndInstall;
 * otherwise it calls enqueueDownload. enqueueDownload records the download id in downloadUrls and
 * downloadFiles. It then polls DownloadManager once a second from a Timer thread and writes
 * percentages into downloadProgress, until success or failure removes the entries and cancels the
 * timer. On success the file's md5 is compared with the expected value before the file is opened,
 * and a mismatch deletes the file. The three static maps are the state shared between callers and
 * the polling task.
 */
package app.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.R;

import app.io.FileUtils;
import app.info.AppInfo2;
import app.webview.media.WebViewUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class ApkDownloader {

    // 当前任务下载的 Url 集合：downloadId => Url
    public static ConcurrentHashMap<Long, String> downloadUrls = new ConcurrentHashMap<>();
    // 当前任务下载的文件路径：downloadId => file path
    public static ConcurrentHashMap<Long, String> downloadFiles = new ConcurrentHashMap<>();
    // 下载进度
    public static ConcurrentHashMap<String, Integer> downloadProgress = new ConcurrentHashMap<>();

    /**
     * Returns the live map itself, so callers and the polling task see the same entries. The raw
     * type means values come back as Object and need casts, as handleFailure does.
     */
    public static ConcurrentHashMap getDownloadUrls() {
        return downloadUrls;
    }

    /**
     * Keys are download URLs and values are percentages from 0 to 100, written by the polling task
     * while a download is pending, running or paused.
     */
    public static ConcurrentHashMap getDownloadProgress() {
        return downloadProgress;
    }

    /**
     * Entries are removed on success before verification and on failure before deletion.
     */
    public static ConcurrentHashMap getDownloadFiles() {
        return downloadFiles;
    }

    /**
     * verify the downloaded apk and open it
     *
     * @param url     download url
     * @param md5Apk  md5 of apk
     * @param apkPath apk file path
     */
    public static void verifyApkFile(final String url, final String md5Apk, final String apkPath) {
        // Delegates unchanged to checkApkAndInstall; the polling task calls it once a download
        // succeeds.
        checkApkAndInstall(url, md5Apk, apkPath);
    }

    /**
     * check apk md5 and open it
     *
     * @param url     download url
     * @param md5Apk  md5 of apk
     * @param apkPath apk file path
     */
    public static void checkApkAndInstall(final String url, final String md5Apk, final String apkPath) {
        //校验MD5
        boolean isApkLegal = true;
        // A null or empty expected md5 skips verification, so the file is treated as valid and
        // opened without any check.
        if (!TextUtils.isEmpty(md5Apk)) {
            String md5ByFile = WebViewUtils.md5OfFile(new File(apkPath));
            // TextUtils.equals compares exactly, so the expected value must use the same letter
            // case and format that md5OfFile returns.
            isApkLegal = TextUtils.equals(md5Apk, md5ByFile);
            WebViewUtils.logDebug("DownloadApkHelper", "md5 = " + md5Apk + " md5ByFile = " + md5ByFile + " isApkLegal = " + isApkLegal);
        }

        if (isApkLegal) {
            WebViewUtils.openFile(apkPath);
        } else {
            WebViewUtils.logWarn("DownloadApkHelper", "apk error url=" + url);
            // Deleting the mismatched file means a later startApkDownload call no longer finds it
            // through isApkDownloaded, so the file is downloaded again.
            FileUtils.deleteFile(apkPath);
        }

    }

    /**
     * @param context         app context
     * @param url             app download url
     * @param tryOpen         if apk file is downloaded and installed, open app
     * @param tryInstall      if apk file is download completed, try install apk
     * @param md5Apk          md5 value of apk
     */
    public static boolean startApkDownload(Context context, String url, boolean tryOpen, boolean tryInstall, String md5Apk) {
        // Returns false whenever nothing new is queued, including when an installed app was
        // launched or an existing file was handed to install. It returns true only when
        // enqueueDownload succeeds.
        if (context == null || TextUtils.isEmpty(url)) {
            WebViewUtils.logInfo("DownloadApkHelper", "download url is null or length = 0");
            return false;
        }
        // containsValue scans every entry; a URL that is still being polled is rejected, so the
        // same file is not queued twice.
        if (downloadUrls.containsValue(url)) {
            WebViewUtils.logInfo("DownloadApkHelper", "file is download! so return. " + url);
            return false;
        } else if (!ensureDirectory(Environment.DIRECTORY_DOWNLOADS)) {
            return false;
        }
        // Any file at the path derived from the URL's guessed name counts as downloaded; its size
        // and completeness are not checked here.
        if (isApkDownloaded(url)) {
            final String apkPath = getDownloadPathForUrl(url);
            //应用已下载，先检测是否安装，安装则直接打开
            if (tryOpen) {
                // The package name is read from the archive itself, so launching is possible only
                // when the APK parses.
                String packageName = getPackageNameFromApk(apkPath);
                if (!TextUtils.isEmpty(packageName) && AppInfo2.isAppInstalled(packageName)) {
                    // 应用已安装，直接打开
                    try {
                        // When launching throws, the exception is logged and control falls through
                        // to the tryInstall branch below.
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                        // Starting an activity from a non-Activity context needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                        return false;
                    } catch (Exception e) {
                        WebViewUtils.logWarn("DownloadApkHelper", e.getMessage());
                    }
                }
            }
            // 判断先前下载的文件是否完好，可以直接打开的话直接打开
            if (tryInstall) {
                // When the file is present, the md5 check decides between opening and deleting it,
                // and no new download is started even if the file gets deleted.
                if (FileUtils.isFileExist(apkPath)) {
                    checkApkAndInstall(url, md5Apk, apkPath);
                    return false;
                }
            }
        }
        // Reached when no earlier file exists, or when neither the launch nor the install shortcut
        // acted.
        return enqueueDownload(url, md5Apk);
    }

    /**
     * Returns true once the request is queued and polling has started. Any exception while
     * building or queuing the request shows the failure string and returns false.
     */
    public static boolean enqueueDownload(final String url, final String md5Apk) {
        try {
            final DownloadManager downloadManager = (DownloadManager) BaseApplication.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager == null) {
                return false;
            }
            final String fileName = getFileName(url);
            // This predicted path serves as a fallback and as the target for deletion on failure.
            // On success the real location is taken from COLUMN_LOCAL_URI instead.
            final String filePath = getDownloadPath(fileName);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(fileName);
            request.setMimeType(WebViewUtils.getDefaultMimeType());
            // The same fileName is used here as in getDownloadPath, so the destination matches the
            // path that isApkDownloaded checks.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            final long downloadId = downloadManager.enqueue(request);
            // Both maps are filled only after enqueue returns an id; the duplicate check in
            // startApkDownload depends on downloadUrls.
            downloadUrls.put(downloadId, url);
            downloadFiles.put(downloadId, filePath);
            WebViewUtils.logDebug("DownloadApkHelper", "start download app: " + url);
            WebViewUtils.openUrl(BaseApplication.getApplication().getString(R.string.meitu_webview_start_download) + fileName);

            // 需要查询下载状态
            final Timer timer = new Timer();
            final DownloadManager.Query query = new DownloadManager.Query();
            // The task runs on the Timer's own thread, first immediately and then every 1000 ms.
            // Only a success or failure outcome cancels the timer, so other statuses keep it
            // polling.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Cursor cursor = null;
                    try {
                        // A query exception leaves cursor null, and that case is handled below the
                        // same way as a missing row.
                        cursor = downloadManager.query(query.setFilterById(downloadId));
                    } catch (Exception e) {
                        WebViewUtils.logWarn("DownloadApkHelper", e.getMessage());
                    }
                    // An empty result counts as a failure: the entries are cleared, the failure
                    // string is shown and polling stops.
                    if (cursor == null || !cursor.moveToFirst()) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        handleFailure();
                        return;
                    }

                    int colStatusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(colStatusIndex);
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        // The first success tick removes the id, so verification runs once;
                        // verifyApkFile runs only if this tick also removed the path entry.
                        if (getDownloadUrls().containsKey(downloadId)) {
                            getDownloadUrls().remove(downloadId);
                            getDownloadProgress().remove(url);
                            if (getDownloadFiles().remove(downloadId) != null) {
                                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                // COLUMN_LOCAL_URI is a URI whose path is passed on; when it is
                                // null, the predicted filePath is used instead.
                                verifyApkFile(url, md5Apk, localUri != null ? Uri.parse(localUri).getPath() : filePath);
                            }
                        }

                        // 下载完成，取消定时查询
                        timer.cancel();
                    } else if (status == DownloadManager.STATUS_PENDING) {
                        // A pending download reports 0 and polling continues.
                        getDownloadProgress().put(url, 0);
                        // 等待下载
                    } else if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED) {
                        // 正在下载或者暂停，保存进度
                        long downloadedFileSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        long totalFileSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        // The division is done in long before the int cast. For example, 3,500,000
                        // of 10,000,000 bytes gives 350,000,000 / 10,000,000 = 35. An unknown
                        // total of -1, or a total of 0, gives 0.
                        int progress = totalFileSize > 0 ? (int) (downloadedFileSize * 100 / totalFileSize) : 0;
                        getDownloadProgress().put(url, progress);
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        // handleFailure cancels the timer; the cursor is still closed below.
                        handleFailure();
                    }
                    // Closes the cursor on every status path that reaches here; the no-row path
                    // closes it earlier.
                    cursor.close();
                }

                // Drops the id and URL from all three maps so the URL can be requested again. It
                // deletes any file at the predicted path, shows the failure string and stops the
                // timer.
                private void handleFailure() {
                    String path = (String) getDownloadFiles().remove(downloadId);
                    getDownloadProgress().remove(url);
                    // 下载失败，删除文件
                    getDownloadUrls().remove(downloadId);
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        new File(path).delete();
                    }
                    WebViewUtils.openUrl(BaseApplication.getApplication().getString(R.string.meitu_webview_download_failed));

                    timer.cancel();
                }

            }, 0, 1000);
            return true;
        } catch (Exception e) {
            WebViewUtils.logWarn("DownloadApkHelper", e.getMessage());
            WebViewUtils.openUrl(BaseApplication.getApplication().getString(R.string.meitu_webview_download_failed));
            return false;
        }
    }

    public static String getFileName(String url) {
        // When the guess is null, the hex hash of the URL plus .apk is used; for example, a hash
        // of 255 gives ff.apk. The same URL therefore always maps to the same name.
        String fileName = URLUtil.guessFileName(url, null, WebViewUtils.getDefaultMimeType());
        if (fileName == null) {
            fileName = Integer.toHexString(url.hashCode()) + ".apk";
        }
        return fileName;
    }

    /**
     * Returns null for an empty path, or when PackageManager cannot parse the file as a package.
     */
    public static String getPackageNameFromApk(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        PackageManager pm = BaseApplication.getApplication().getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        return packageInfo != null ? packageInfo.packageName : null;
    }

    @NonNull
    public static String getDownloadPath(String fileName) {
        // Builds the public Downloads directory plus a separator plus the name; the path is not
        // checked for existence.
        String downloadPrefix = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator;
        return downloadPrefix + fileName;
    }

    @NonNull
    public static String getDownloadPathForUrl(String url) {
        return getDownloadPath(getFileName(url));
    }

    /**
     * Checks only that the file exists, so a partly written file at the path also returns true.
     */
    public static boolean isApkDownloaded(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            String apkPath = getDownloadPathForUrl(url);
            File file = new File(apkPath);
            return file.exists();
        } catch (Exception e) {
            WebViewUtils.logWarn("DownloadApkHelper", e.getMessage());
            return false;
        }
    }

    /**
     * Returns true when the directory already exists or mkdirs creates it; a plain file with that
     * name, or a failed mkdirs, gives false.
     */
    public static boolean ensureDirectory(String directoryName) {
        File file = Environment.getExternalStoragePublicDirectory(directoryName);
        return (file.exists() && file.isDirectory()) || file.mkdirs();
    }

}
