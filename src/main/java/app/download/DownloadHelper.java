/*
 * Queues a download with the system DownloadManager into a folder named after the app label inside
 * public Downloads, deleting any older file of the same name first. Each queued id is recorded in
 * pendingUrls and pendingPaths, and a URL already present there is refused. For names ending in
 * .apk, a main-thread Handler checks the status every 5 seconds and opens the file on success.
 * DownloadCompletedReceiver.register is called on every start.
 */
package app.download;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.R;
import com.renvozo.webview.download.DownloadCompletedReceiver;

import app.io.FileUtils;
import app.webview.media.WebViewUtils;

import java.io.File;
import java.util.HashMap;

public class DownloadHelper {

	private static final String TAG = "DownloadHelper";

	/**
	 * Maps download id to requested URL; startDownload refuses a URL already present as a value.
	 */
	public static final HashMap<Long, String> pendingUrls = new HashMap<>();

	/**
	 * Maps download id to path: the absolute path for .apk names, and otherwise a relative path
	 * that begins with the Downloads directory name.
	 */
	public static final HashMap<Long, String> pendingPaths = new HashMap<>();

	/**
	 * @param url       下载地址，不能空
	 * @param fileName  下载后的文件名（含扩展名）
	 * @param mimeType  MIME 类型
	 * @param onSuccess 开始下载的回调，传入下载地址和 Download 目录下的文件路径
	 * @return 是否开始下载
	 */
	public static boolean startDownload(String url, String fileName, String mimeType, DownloadCallback onSuccess) {
		if (TextUtils.isEmpty(url)) {
			WebViewUtils.logInfo(TAG, "download url is null or length = 0");
			return false;
		}
		if (pendingUrls.containsValue(url)) {
			WebViewUtils.logInfo(TAG, "file is downloading! so return. " + url);
			return false;
		}
		if (!ensureDirectory(Environment.DIRECTORY_DOWNLOADS)) {
			return false;
		}

		Application app = BaseApplication.getApplication();

		// Runs before the request is built, so an older file with the same name is already deleted
		// before DownloadManager writes there.
		fileName = prepareApkPath(app, url, fileName, mimeType);
		String extension = FileUtils.getFileExtension(fileName);
		// getMimeTypeFromExtension returns null for unknown extensions, and that null then
		// replaces the caller's mimeType.
		if (!TextUtils.isEmpty(extension)) {
			// 有扩展名时按扩展名推断 mimeType
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}

		try {
			// A null service makes enqueue throw, which lands in the catch below and shows the
			// failure string.
			DownloadManager downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setTitle(fileName);
			request.setMimeType(mimeType);
			// Files go to Downloads/label/fileName; prepareApkPath builds the same path, so its
			// deletion targets this exact file.
			String folder = WebViewUtils.getAppLabel(app) + File.separator;
			String relativePath = folder + fileName;
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, relativePath);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

			long downloadId = downloadManager.enqueue(request);

			// Relative form, for example Download/Label/a.pdf; this is what onSuccess receives.
			String filePath = Environment.DIRECTORY_DOWNLOADS + File.separator + relativePath;
			final Handler handler = new Handler(Looper.getMainLooper());
			if (fileName.endsWith(".apk")) {
				final String apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
						+ File.separator + relativePath;
				pendingPaths.put(downloadId, apkPath);

				// 每 5 秒轮询一次下载状态，下载完成后打开 apk
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Any status other than pending, running or successful ends polling
						// without removing the map entries.
						try {
							DownloadManager.Query query = new DownloadManager.Query();
							Cursor c = downloadManager.query(query.setFilterById(downloadId));
							if (c != null) {
								if (c.moveToNext()) {
									int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
									if (columnIndex > -1) {
										int status = c.getInt(columnIndex);
										if (status == DownloadManager.STATUS_SUCCESSFUL) {
											// If the id is already gone from pendingUrls, nothing
											// is opened.
											if (pendingUrls.containsKey(downloadId)) {
												pendingUrls.remove(downloadId);
												pendingPaths.remove(downloadId);
												if (new File(apkPath).exists()) {
													WebViewUtils.openFile(apkPath);
												}
											}
										} else if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING) {
											//进行中需要继续轮询
											handler.postDelayed(this, 5000);
										}
									}
								}
								c.close();
							}
						} catch (Exception e) {
							// Any exception ends polling, since the runnable is not posted again.
							WebViewUtils.logWarn(TAG, e.getMessage());
						}
					}
				}, 5000);
			} else {
				pendingPaths.put(downloadId, filePath);
			}
			// Recorded for both kinds of file, which arms the duplicate-URL check for later calls.
			pendingUrls.put(downloadId, url);
			DownloadCompletedReceiver.register(app);

			WebViewUtils.logDebug(TAG, "start download app: " + url);
			WebViewUtils.openUrl(app.getString(R.string.meitu_webview_start_download) + fileName);

			if (onSuccess != null) {
				// Called right after queuing, not on completion, with the relative filePath.
				onSuccess.onDownloadFinished(url, filePath);
			}
			return true;
		} catch (Exception e) {
			WebViewUtils.logError("CommonWebView", e.toString(), e);
			WebViewUtils.openUrl(app.getString(R.string.meitu_webview_download_failed));
			return false;
		}
	}

	/**
	 * 使用默认文件名和默认 MIME 类型下载
	 */
	public static boolean startSimpleDownload(String url) {
		// A null file name makes the name be guessed from the URL; no callback is passed.
		return startDownload(url, null, WebViewUtils.getDefaultMimeType(), null);
	}

	// 准备文件名，如遇重复删除原来的
	public static String prepareApkPath(Application app, String url, String fileName, String mimeType) {
		// Guess new file name
		fileName = WebViewUtils.guessFileName(url, fileName, mimeType);
		// A null guess falls back to the fixed name application.apk.
		if (fileName == null) {
			fileName = "application.apk";
		}

		// If a file exists, delete it first
		String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				+ File.separator + WebViewUtils.getAppLabel(app) + File.separator + fileName;
		File file = new File(filePath);
		// The delete result is only logged; a failed delete does not stop the download.
		if (file.exists()) {
			boolean deleteResult = file.delete();
			WebViewUtils.logInfo(TAG, fileName + " apk file exist, delete it, result: " + deleteResult);
		}
		return fileName;
	}

	/**
	 * Returns true when the directory exists or mkdirs creates it; otherwise false.
	 */
	public static boolean ensureDirectory(String directoryName) {
		File file = Environment.getExternalStoragePublicDirectory(directoryName);
		return (file.exists() && file.isDirectory()) || file.mkdirs();
	}
}
