/*
 * Saves an image that the page sends as base64 into the device's Pictures collection and tells the
 * page whether it worked. run() hands parameters to Base64SaveCallback, which checks and decodes
 * them and calls saveToGallery. saveToGallery inserts a MediaStore row, writes the bytes into it
 * and replies through sendSuccessResult or sendErrorResult. The callback uses error codes -1 to
 * -3; saveToGallery uses -4 when there is no output stream, -5 when the insert fails and -6 for
 * any exception.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.image.util.ImageTypes;
import app.jsbridge.command2.BaseJsCommand;
import app.jsbridge.dispatch.JsScripts;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 把base64字符串转换成图片保存到相册
 */
public class SaveBase64ToGalleryCommand extends BaseJsCommand {

    public SaveBase64ToGalleryCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public void run() {
        requestParams(new Base64SaveCallback(this, Model.class));
    }

    /**
     * 发送保存失败的结果
     **/
    public final void sendErrorResult(String domain, String errorDesc, int errorCode) {
        //告诉js
        HashMap<String,Object> result = new HashMap<>();
        // Every error reply has result false plus a domain and a numeric code. errorDesc is left
        // out when empty or null, as with an exception that has no message.
        result.put("result", false);

        if (!TextUtils.isEmpty(errorDesc)) {
            result.put("errorDesc", errorDesc);
        }
        result.put("errorDomain", domain);
        result.put("errorCode", errorCode);
        postJs(JsScripts.buildPostMessage(getHandlerCode(), result));
    }

    public final void sendSuccessResult() {
        //告诉js
        HashMap<String, Object> result = new HashMap<>();
        result.put("result", true);
        postJs(JsScripts.buildPostMessage(getHandlerCode(), result));
    }

    public final void saveToGallery(byte[] data) {
        // The type is taken from the bytes themselves; when it cannot be detected, the file is
        // saved as jpeg.
        String type = ImageTypes.detectImageType(data);
        if (TextUtils.isEmpty(type)) {
            type = "jpeg";
        }
        // The name is the current date string plus the extension, so name and MIME type agree.
        String fileName = ImageTypes.currentDateString() + "." + type;
        OutputStream outputStream = null;
        try {
            ContentValues values = new ContentValues();
            //设置文件名
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            //兼容Android Q和以下版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //android Q中不再使用DATA字段，而用RELATIVE_PATH代替
                //RELATIVE_PATH是相对路径不是绝对路径
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

            } else {
                // Before Android Q, the row takes an absolute path under Pictures on external
                // storage instead of a relative path.
                values.put(MediaStore.Images.ImageColumns.DATA, Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + fileName);
            }
            //设置文件类型
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/" + type);

            //执行insert操作，向系统文件夹中添加文件
            //EXTERNAL_CONTENT_URI代表外部存储器，该值不变
            Uri uri = getActivity().getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // A null uri means the MediaStore insert failed, which is reported as -5.
            if (uri != null) {
                //若生成了uri，则表示该文件添加成功
                //使用流将内容写入该uri中即可
                outputStream = getActivity().getApplication().getContentResolver().openOutputStream(uri);
                if (outputStream != null) {
                    outputStream.write(data);
                    outputStream.flush();
                    // Success is reported once the bytes are written and flushed, before the
                    // stream is closed in finally.
                    sendSuccessResult();
                } else {
                    sendErrorResult("", "Failed to write to file", -4);
                }
            } else {
                sendErrorResult("", "Failed to insert into database", -5);
            }

        } catch (Exception e) {
            // Any exception from insert, open or write is reported as -6, with its message as
            // errorDesc.
            sendErrorResult("", e.getMessage(), -6);
            e.printStackTrace();
        } finally {
            // The stream is closed on every path; a failure to close is only printed and does not
            // change the reply already sent.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static class Model implements UnProguard {


        /**
         * data : base64字符串
         */

        public String data;
    }
}
