/*
 * Lets a page take a photo with the camera app and get the image back as script. openCamera stores
 * the request's size, type, format, quality and handler code in static fields, asks the camera to
 * write to a DCIM path, and starts it for a result. processCameraResult then scales the captured
 * file in a background AsyncTask using those statics and runs the resulting script in the WebView
 * held by the static webViewRef. The statics are shared by all instances, so a newer request
 * overwrites the values of an older pending one.
 */
package com.renvozo.mtcpweb.jsbridge.command.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.io.FileUtils;
import app.io.StorageUtils;
import app.io.UriUtils;
import app.jsbridge.command2.BaseJsCommand;
import app.image.util.BitmapUtils;
import app.image.util.PermissionUtils;
import app.webview.media.FileHelper;
import app.webview.media.WebViewUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 打开相机
 */
public class OpenCameraCommand extends BaseJsCommand {

    /**
     * Output quality of the pending request, read by the background task through getQuality.
     */
    public static float quality;

    public OpenCameraCommand(@NonNull Activity hostActivity,
                             @NonNull CommonWebView webView,
                             @NonNull Uri jsAction) {
        super(hostActivity, webView, jsAction);
        // Replaces the shared static reference on every construction; it is weak so the WebView
        // can still be collected.
        this.webViewRef = new WeakReference<>(webView);

    }

    public static String handlerCode = "0";
    public static WeakReference<CommonWebView> webViewRef;
    /**
     * Target file path handed to the camera in openCamera.
     */
    public static String imagePath;
    public static int width, height, type, format;

    public static float getQuality() {
        return quality;
    }

    public static String getPendingHandlerCode() {
        return handlerCode;
    }

    public static WeakReference getWebViewRef() {
        return webViewRef;
    }

    /**
     * Clears width, height and handler code but not type, format, quality or imagePath, and loads
     * js only when both the WebView and js are present.
     */
    public static void resetAndLoad(WebView webView, String js) {
        width = 0;
        height = 0;
        handlerCode = "0";
        if (webView != null && !TextUtils.isEmpty(js)) {
            webView.loadUrl(js);
        }
    }


    public static void processCameraResult(WebView webView, final Uri uri, boolean cancel) {
        // Cancel uses only the WebView passed in, with no fallback to webViewRef, so a null
        // WebView gets no reply, though the statics still reset.
        if (cancel) {
            String js = buildStatusJs(BaseApplication.getApplication(), handlerCode, true);
            resetAndLoad(webView, js);

        } else {
            new AsyncTask<Void, Void, String>() {
                @Override
                public String doInBackground(Void... params) {
                    try {
                        // Every failure inside the task, any exception included, becomes a failure
                        // status script instead of being thrown.
                        if (uri == null) {
                            return buildStatusJs(BaseApplication.getApplication(), getPendingHandlerCode(), false);
                        }
                        String picturePath = UriUtils.getFilePath(
                                BaseApplication.getApplication(),
                                uri
                        );
                        if (!FileUtils.isValidPath(picturePath)) {
                            return buildStatusJs(BaseApplication.getApplication(), getPendingHandlerCode(), false);
                        }

                        // Scaling reads the statics at the moment the background task runs.
                        picturePath = BitmapUtils.scaleImageToFile(uri, picturePath, getWidth(), getHeight(), getType(), getFormat(), getQuality());


                        // A successful result does not reset the statics.
                        return buildImageBase64Js(getPendingHandlerCode(), picturePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return buildStatusJs(BaseApplication.getApplication(), getPendingHandlerCode(), false);
                    }
                }

                @Override
                public void onPostExecute(String js) {
                    // The script goes to the stored WebView, not the one passed in, and is skipped
                    // if that WebView has been collected.
                    if (getWebViewRef() == null || getWebViewRef().get() == null || TextUtils.isEmpty(js)) {
                        return;
                    }

                    ((CommonWebView) getWebViewRef().get()).evaluateJavascript(js, null);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    public static void dispatchModel(OpenCameraCommand command, Model model) {
        command.openCamera(model);
    }

    @Override
    public void run() {
        requestParams(new OpenCameraCallback(this, Model.class));
    }

    public static class Model implements UnProguard {
        //是否需要编辑
        public boolean edit = false;

        // 指定输出图片的最大宽高,例如1000x1000（输出的目标）
        public int width;
        public int height;

        // 缩放方式
        public int type = 0;

        // 输出格式
        public int format = 0;

        // 输出质量
        public float quality = 1f;

        @Override
        public String toString() {
            return "Model{" +
                    "edit=" + edit +
                    ", width=" + width +
                    ", height=" + height +
                    ", type=" + type +
                    ", format=" + format +
                    ", quality=" + quality +
                    '}';
        }
    }


    public final void openCamera(Model model) {
        height = model.height;
        width = model.width;
        handlerCode = getHandlerCode();
        boolean edit = model.edit;
        type = model.type;
        format = model.format;
        quality = model.quality;
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // If the listener's isAppInstalled check returns true, the command stops here.
        if (mCommandScriptListener != null && mCommandScriptListener.isAppInstalled(activity,
                toJson(model))) {
            return;
        }
        // On Android Q and later the write-storage permission is not checked; earlier versions
        // need it.
        if (StorageUtils.isStorageMounted() && StorageUtils.isStorageWritable()
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || PermissionUtils.hasWriteStoragePermission(activity))) {

            try {
                imagePath = FileHelper.getDcimImagePath();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri imageUri = null;
                // On Lollipop and later the file is shared through a FileProvider content URI;
                // older versions pass a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String authority = BitmapUtils.getFileProviderAuthority(activity);
                    imageUri = FileProvider.getUriForFile(activity, authority, new File(imagePath));
                } else {
                    imageUri = Uri.fromFile(new File(imagePath));
                }
                // EXTRA_OUTPUT asks the camera app to save the full-size image at that URI.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                // The result comes back to the activity's onActivityResult with request code 1680.
                activity.startActivityForResult(intent, 1680);
            } catch (Exception e) {
                // Any failure while building the URI or starting the camera replies with a failure
                // status and resets the statics.
                e.printStackTrace();
                String js = buildStatusJs(BaseApplication.getApplication(), handlerCode, false);
                OpenCameraCommand.resetAndLoad(getWebView(), js);
            }
        } else {
            WebViewUtils.logInfo("MTScript", "无法读写存储卡, 不能启动相机");
            String js = buildStatusJs(BaseApplication.getApplication(), handlerCode, false);
            OpenCameraCommand.resetAndLoad(getWebView(), js);

        }
    }

    /**
     * Static getters that the background task in processCameraResult reads.
     */
    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    public static int getType() {
        return type;
    }

    public static int getFormat() {
        return format;
    }
}
