/*
 * Shared base for bridge commands: each subclass puts its action in run, and this class supplies
 * builders and senders. postJs and evaluateJs hand strings to the inherited doJsPostMessage and
 * evaluateJavascript, while buildJs and buildDataJs wrap the command's handler code into a
 * postMessage call. The static builders here emit MTJs.postMessage, whereas buildJs goes through
 * JsScripts, which emits MPJs.postMessage.
 */
package app.jsbridge.command2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.renvozo.webview.core.CommonWebView;

import app.image.ImageUtils;
import app.jsbridge.dispatch.JsScripts;
import app.image.util.PermissionUtils;
import app.webview.js.BaseScript;
import app.webview.media.Base64Util;
import app.webview.media.WebViewUtils;

import java.util.HashMap;

/**
 * Base of every bridge command. execute runs run at once and always reports the uri as handled.
 */
public abstract class BaseJsCommand extends BaseScript {

    /**
     * Same activity as passed to the superclass, kept in a final field so subclasses can read it
     * directly, as StatisticsCommand does.
     */
    public final Activity activity;

    public BaseJsCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri) {
        super(activity, webView, uri);
        this.activity = activity;
    }


    /**
     * 构建添加图片获取返回给h5的状态
     *
     * @param isNoCameraPermission 为 true 时 status 为 2（没有相机权限）；否则没有外部存储读写权限时为 1，有则为 3
     */
    public static String buildStatusJs(Context context, String handlerCode, boolean isNoCameraPermission) {
        // Example: isNoCameraPermission false with no read-media permission gives status 1; data
        // stays empty and width and height are always 0.
        int status;
        if (isNoCameraPermission) {
            status = 2;
        } else {
            status = PermissionUtils.hasReadMediaPermission(context) ? 3 : 1;
        }

        return "javascript:MTJs.postMessage({" +
                "data: \"\"" +
                ", status: " + status +
                ", width: " + 0 +
                ", height: " + 0 +
                ", handler: " + toJsString(handlerCode) + "});";
    }

    /**
     * Gson writes a string as a double-quoted JSON literal with quotes and backslashes escaped;
     * null becomes the bare literal null.
     */
    private static String toJsString(String value) {
        return new Gson().toJson(value);
    }


    /**
     * 构建上传base64类型图片返回给h5的状态
     *
     * @param path 图片路径
     */
    public static String buildImageBase64Js(String handlerCode, String path) throws Exception {
        // imageSize[0] is used as width and [1] as height; any failure reading the file propagates
        // through the throws clause.
        int[] imageSize = ImageUtils.getImageSize(path);
        String encodeBase64 = Base64Util.encodeFileBase64(path);
        // base64字符串转换回去占多少空间算作图片大小
        float imageByteSize = encodeBase64.length() * 3.0F / 4.0F;
        WebViewUtils.logDebug("MTScript", "createImageBase64JsResult: 返回给前端的图片大小为 " + imageByteSize + " B");
        return "javascript:MTJs.postMessage({" +
                "data: \"" + encodeBase64 + "\"" +
                ", status: " + 0 +
                ", width: " + imageSize[0] +
                ", height: " + imageSize[1] +
                ", size: " + imageByteSize +
                ", handler: " + toJsString(handlerCode) + "});";
    }


    /**
     * 构建base64类型图片返回给h5的状态
     *
     * @param handlerCode      code
     * @param status           状态
     * @param base64Image      图片base64
     * @param imageOriginWidth 图片宽
     */
    public static String buildImageBase64JsWithSize(String handlerCode, String status, String base64Image,
                                                    String imageOriginWidth, String imageOriginHeight) throws Exception {
        // status, width and height are appended as raw JavaScript, so they must already be valid
        // literals such as "0" or "1080"; a null or empty image gives size 0, and a null image is
        // written as data: "null".
        StringBuilder builder = new StringBuilder();
        float imageByteSize = 0;
        if (!TextUtils.isEmpty(base64Image)) {
            // base64字符串转换回去占多少空间算作图片大小
            imageByteSize = base64Image.length() * 3.0F / 4.0F;
        }
        WebViewUtils.logDebug("MTScript", "createImageBase64JsResult: 返回给前端的图片大小为 " + imageByteSize + " B");
        return builder.append("javascript:MTJs.postMessage({")
                .append("data: \"").append(base64Image).append("\"")
                .append(", status: ").append(status)
                .append(", width: ").append(imageOriginWidth)
                .append(", height: ").append(imageOriginHeight)
                .append(", size: ").append(imageByteSize)
                .append(", handler: ").append(toJsString(handlerCode))
                .append("});").toString();
    }


    @Override
    public boolean execute() {
        // run runs synchronously. true is returned even when run sends nothing.
        run();
        return true;
    }

    /**
     * Values go in unquoted, so callers pass JavaScript literals themselves, as
     * LanguageInfoCommand wraps its language tag in single quotes.
     */
    public String buildJs(@Nullable HashMap<String, String> params) {
        return JsScripts.buildPostMessageFlat(getHandlerCode(), params);
    }

    public String buildDataJs(String content) {
        String code = getHandlerCode();
        // Content is a raw JavaScript expression; null or empty content becomes an empty string
        // literal, e.g. javascript:MTJs.postMessage({handler: "h", data:  '' });
        if (TextUtils.isEmpty(content)) {
            content = " '' ";
        }
        return "javascript:MTJs.postMessage({handler: " + toJsString(code) + ", data: " + content + "});";
    }


    /**
     * 往前端发送字符串
     */
    public void postJs(@NonNull String js) {
        doJsPostMessage(js);
    }

    /**
     * 执行js
     */
    public void evaluateJs(@NonNull String js) {
        evaluateJavascript(js);
    }


    @Override
    public boolean isNeedProcessInterval() {
        return true;
    }

    public abstract void run();


    /**
     * These hooks do nothing unless a subclass overrides the ones it needs.
     */
    public void onReset() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    public void onEvent(@NonNull Object msg) {

    }

    /**
     * 是否需要拦截
     */
    public boolean shouldIntercept() {
        return false;
    }
}
