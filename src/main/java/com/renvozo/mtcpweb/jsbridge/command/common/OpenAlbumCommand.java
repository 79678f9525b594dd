/*
 * Lets a page pick an image from the device and get it back as script. openAlbum stores the
 * request's size, type, format, quality and handler code in static fields. It then hands off to
 * the script listener, launches the photo picker, opens a system content chooser, or replies with
 * a failure status. processAlbumResult later reads those same statics, resolves the picked file,
 * runs scaling on the activity's photo library pool and sends the result to the WebView held in
 * the static webViewRef, so a newer openAlbum call overwrites an older pending request's values.
 */
package com.renvozo.mtcpweb.jsbridge.command.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtcpweb.R;
import com.renvozo.mtcpweb.WebViewActivity;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.io.FileUtils;
import app.io.StorageUtils;
import app.io.UriUtils;
import app.jsbridge.command2.BaseJsCommand;
import app.image.util.LatestTaskRunner;
import app.image.util.PermissionUtils;
import app.image.util.PhotoPickerHandler;
import app.webview.media.WebViewUtils;

import java.lang.ref.WeakReference;

/**
 * 打开相册
 */
public class OpenAlbumCommand extends BaseJsCommand {

    public OpenAlbumCommand(@NonNull Activity hostActivity,
                            @NonNull CommonWebView webView,
                            @NonNull Uri jsAction) {
        super(hostActivity, webView, jsAction);
        // This assigns a static field, so every new command replaces the shared reference; the
        // WeakReference lets the WebView still be collected.
        this.webViewRef = new WeakReference<>(webView);
    }

    /**
     * Handler code of the pending request; it goes back to "0" after resetAndLoad.
     */
    public static String handlerCode = "0";
    /**
     * Request parameters copied from the last Model; resetAndLoad zeroes width and height but
     * leaves type, format and quality.
     */
    public static int width = 0, height = 0, type = 0, format = 0;
    public static float quality;
    public static WeakReference<CommonWebView> webViewRef;

    public static void dispatchModel(OpenAlbumCommand command, Model model) {
        command.openAlbum(model);
    }

    public static String getPendingHandlerCode() {
        return handlerCode;
    }

    public static WeakReference getWebViewRef() {
        return webViewRef;
    }

    /**
     * The reset runs even when the WebView is null or js is empty, and in that case nothing is
     * loaded.
     */
    public static void resetAndLoad(WebView webView, String js) {
        width = 0;
        height = 0;
        handlerCode = "0";
        if (webView != null && !TextUtils.isEmpty(js)) {
            webView.loadUrl(js);
        }
    }

    /**
     * Handles the chooser or picker result; uri is used only on the non-cancel path.
     */
    public static void processAlbumResult(WebView webView, Uri uri, boolean cancel) {
        // Cancel builds a status script with the cancel flag set and prefers the WebView passed
        // in, falling back to webViewRef when that is null.
        if (cancel) {
            String js = buildStatusJs(BaseApplication.getApplication(), handlerCode, true);
            if (webView == null) {
                if (webViewRef != null) {
                    resetAndLoad(webViewRef.get(), js);
                }
            } else {
                resetAndLoad(webView, js);
            }

            return;
        }

        // A non-cancel result needs the stored WebView to still exist and to belong to a
        // WebViewActivity; otherwise the method returns without replying or resetting.
        if (webViewRef == null || webViewRef.get() == null || !(webViewRef.get().getActivity()
                instanceof WebViewActivity)) {
            return;
        }

        WebViewActivity activity = (WebViewActivity) webViewRef.get().getActivity();
        String picturePath = UriUtils.getFilePath(BaseApplication.getApplication(), uri);
        // A path that cannot be resolved to a valid file gets a failure status, and the statics
        // are reset.
        if (!FileUtils.isValidPath(picturePath)) {
            String js = buildStatusJs(BaseApplication.getApplication(), handlerCode, false);
            resetAndLoad(webViewRef.get(), js);
            return;
        }

        // Scaling uses the static parameters stored by openAlbum; both callbacks read the handler
        // code when they run rather than when the task starts, and neither resets the statics.
        activity.getPhotoLibraryThreadPool()
                .startTask(uri, picturePath, width, height, type, format, quality, new LatestTaskRunner.ResultCallback() {
                    @Override
                    public void onError(Exception e) {
                        String js = buildStatusJs(BaseApplication.getApplication(), getPendingHandlerCode(), false);
                        if (getWebViewRef() == null || getWebViewRef().get() == null || TextUtils.isEmpty(js)) {
                            return;
                        }
                        ((CommonWebView) getWebViewRef().get()).evaluateJavascript(js, null);
                    }

                    @Override
                    public void onSuccess(String[] scaleImageResults) {
                        try {
                            // The scaled results are passed in index order 3, 0, 1, 2; an array
                            // with fewer than four elements throws, and any exception here is
                            // rethrown as a RuntimeException.
                            String js = buildImageBase64JsWithSize(getPendingHandlerCode(), scaleImageResults[3], scaleImageResults[0], scaleImageResults[1], scaleImageResults[2]);
                            if (getWebViewRef() == null || getWebViewRef().get() == null || TextUtils.isEmpty(js)) {
                                return;
                            }
                            ((CommonWebView) getWebViewRef().get()).evaluateJavascript(js, null);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
    }


    @Override
    public void run() {
        requestParams(new OpenAlbumCallback(this, Model.class));
    }

    /**
     * Parameters the page sends; width and height start at 0, type and format at 0, and quality at
     * 1.
     */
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

    /**
     * The statics are written before any check, so even an early return leaves this request's
     * values in place.
     */
    public final void openAlbum(Model model) {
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
        // If the script listener reports the scheme as supported, nothing is launched here.
        if (mCommandScriptListener != null && mCommandScriptListener.isSchemeSupported(activity,
                toJson(model))) {
            return;
        }
        // The photo picker is used only when both checks pass; getActivity is cast to
        // WebViewActivity for this.
        if ((((WebViewActivity) getActivity()).getPhotoPickerHandler().hasPickedMedia())
                && PhotoPickerHandler.isPhotoPickerAvailable()) {
            ((WebViewActivity) getActivity()).getPhotoPickerHandler().launchPicker();
        } else {
            // The fallback chooser needs mounted, writable storage and permission to read media.
            if (StorageUtils.isStorageMounted()
                    && StorageUtils.isStorageWritable()
                    && PermissionUtils.hasReadMediaPermission(activity)
            ) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");

                // The result comes back to the activity's onActivityResult with request code 1681.
                activity.startActivityForResult(Intent.createChooser(intent,
                        activity.getString(R.string.web_choose_file)),
                        1681);
            } else {
                WebViewUtils.logInfo("MTScript", "无法读写存储卡, 不能启动相册");

                // Without storage or permission the page gets a failure status at once, and the
                // statics are reset.
                String js = buildStatusJs(BaseApplication.getApplication(), handlerCode, false);
                OpenAlbumCommand.resetAndLoad(getWebView(), js);

            }
        }

    }
}
