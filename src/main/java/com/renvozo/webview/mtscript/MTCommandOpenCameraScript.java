/*
 * Takes a photo for a web page and returns it as JavaScript. The request's state lives in static
 * fields. startCamera stores the requested size and a new DCIM file path, then launches the
 * capture intent. loadCameraResult builds scaled-image scripts on a background thread, resets the
 * size and callback id, and loads both scripts into the web view. Because the state is static, a
 * second request made before a result arrives overwrites the stored path, size and id.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.WebView;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.io.StorageUtils;
import app.webview.js.BaseScript;
import app.webview.js.JavaScriptFactory;
import app.webview.media.FileHelper;
import app.webview.media.WebViewUtils;

import java.io.File;
import java.util.HashMap;

public class MTCommandOpenCameraScript extends BaseScript {
    public static String photoPath = null;
    /**
     * Restored to "0" after each result is delivered.
     */
    public static String callbackId = "0";
    /**
     * Requested output size, reset to 0 after each delivery.
     */
    public static int captureWidth = 0;
    public static int captureHeight = 0;

    public static String getPhotoPath() {
        return photoPath;
    }

    public static String setPhotoPath(String photoPath) {
        MTCommandOpenCameraScript.photoPath = photoPath;
        return MTCommandOpenCameraScript.photoPath;
    }

    public static String getCallbackId() {
        return callbackId;
    }

    public static String setCallbackId(String callbackId) {
        MTCommandOpenCameraScript.callbackId = callbackId;
        return MTCommandOpenCameraScript.callbackId;
    }

    public static int getCaptureWidth() {
        return captureWidth;
    }

    public static int setCaptureWidth(int captureWidth) {
        MTCommandOpenCameraScript.captureWidth = captureWidth;
        return MTCommandOpenCameraScript.captureWidth;
    }

    public static int getCaptureHeight() {
        return captureHeight;
    }

    public static int setCaptureHeight(int captureHeight) {
        MTCommandOpenCameraScript.captureHeight = captureHeight;
        return MTCommandOpenCameraScript.captureHeight;
    }

    public MTCommandOpenCameraScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean execute() {
        requestParams(new CameraRequestCallback(this, Model.class));
        return true;
    }

    public final void startCamera(Activity activity, Model model) {
        captureHeight = model.height;
        captureWidth = model.width;
        // Without writable storage the camera is not started and only a log line is written.
        if (StorageUtils.isStorageWritable()) {
            try {
                photoPath = FileHelper.getDcimImagePath();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = new File(photoPath);
                // The capture app is asked to write the image to this Uri, built from the path
                // just stored in photoPath.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileHelper.getUriForFile(getWebView(), photoFile));
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The result of the capture comes back to the activity under request code 680.
                activity.startActivityForResult(intent, 680);
            } catch (Exception e) {
                WebViewUtils.logError("CommonWebView", e.toString(), e);
            }
        } else {
            WebViewUtils.logInfo("MTScript", "无法读写存储卡, 不能启动相机");
        }
    }

    public static void loadCameraResult(final WebView webView, final String resultPath) {

        new AsyncTask<Void, Void, String[]>() {

            @Override
            public String[] doInBackground(Void... voids) {
                // An explicit resultPath wins; otherwise the stored photoPath is used and then
                // cleared, so a later call cannot pick it up again.
                String takePhotoPath = TextUtils.isEmpty(resultPath) ? getPhotoPath() : resultPath;

                if (TextUtils.isEmpty(resultPath)) {
                    setPhotoPath(null);//清空拍照路径
                }

                // Returns two scripts, which onPostExecute loads in order.
                return JavaScriptFactory.createScaledImageJs(getCallbackId(), takePhotoPath, getCaptureWidth(), getCaptureHeight());
            }

            @Override
            public void onPostExecute(String[] result) {

                // These resets run even when webView is null, so the shared state is always
                // cleared for the next request.
                setCaptureWidth(0);
                setCaptureHeight(0);
                setCallbackId("0");

                if (webView != null) {
                    webView.loadUrl(result[0]);

                    webView.loadUrl(result[1]);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean isNeedProcessInterval() {
        return true;
    }

    public static class Model implements UnProguard {
        /**
         * 相机回调照片保存高度
         */
        public int height;

        /**
         * 相机回调照片保存宽度
         */
        public int width;

        /**
         * app存在监测
         */
        public HashMap data;
    }

    public static void startCameraFor(MTCommandOpenCameraScript strategy, Activity activity, Model model) {
        strategy.startCamera(activity, model);
    }
}
