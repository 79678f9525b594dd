/*
 * Re-encodes a base64 image from the page as JPEG at a requested quality, then posts the new
 * base64 string and its approximate byte size back through MTJs.postMessage. ModelReceiver
 * receives the parameters and calls sendCompressedImage. That method runs compressImage, which
 * decodes the base64 and then the bitmap, writes a temporary JPEG in the cache directory, reads it
 * back as base64 and deletes the file.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.image.util.BitmapUtils;
import app.image.util.SdkLog;
import app.jsbridge.command2.BaseJsCommand;
import app.webview.media.Base64Util;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 压缩图片
 */

public class CompressImageCommand extends BaseJsCommand {

    /**
     * Static, so each new command replaces the reference for every instance; being weak, it does
     * not keep the web view alive.
     */
    public static WeakReference<CommonWebView> webViewRef;

    public CompressImageCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri) {
        super(activity, webView, uri);
        webViewRef = new WeakReference<>(webView);
        getHandlerCode();
    }

    @Override
    public void run() {
        requestParams(new ModelReceiver(this, Model.class));
    }

    /**
     * @param imageBase64 base64字符串
     * @param quality     图片质量
     * @return 返回压缩后的base64字符串
     */
    public String compressImage(String imageBase64, float quality) {
        if (TextUtils.isEmpty(imageBase64)) {
            SdkLog.debug("CompressImageCommand", "imageBase64 is empty");
            return "";
        }
        byte[] bytes;
        try {
            bytes = Base64.decode(imageBase64, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            SdkLog.debug("CompressImageCommand", "imageBase64 is invalid");
            return "";
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // nanoTime in the name keeps separate calls from sharing one temporary file.
        String path = new File(activity.getCacheDir(), "compress_" + System.nanoTime() + ".jpg").getAbsolutePath();
        // If the bytes are not a decodable image, nothing is written to path, and the encoding
        // step below then runs against a file that does not exist.
        if (bitmap != null) {
            int jpegQuality = 100;
            // Quality below 1 becomes a JPEG percentage by truncation, so 0.756 gives 75; 1 or
            // more keeps 100.
            if (quality < 1) {
                jpegQuality = (int) (quality * 100);
            }
            //压缩
            BitmapUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, jpegQuality);
            bitmap.recycle();
        }
		String result = null ;
		try {
			result = Base64Util.encodeFileBase64(path);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The temporary file is removed whether or not encoding succeeded.
			new File(path).delete();
		}
        // Any failure, including a null from the encoder, is returned as an empty string.
        return result == null ? "" : result;
    }


    /**
     * 发送图片压缩结果给js
     */
    public final void sendCompressedImage(Model model) {
        final String imageCompress = compressImage(model.image, model.quality);//拿到压缩后的图片的base64字符串
        //图片byte数组长度
		float length = imageCompress.length();//字符串的长度算出占用的字节
 		// Estimates the decoded byte count at three bytes per four base64 characters, so 400
 		// characters give 300.0. Padding is not subtracted, and an empty result gives 0.
 		float size = 3*length/4 ;
		//回调给js
        StringBuilder builder = new StringBuilder();
        // The image goes between double quotes, which base64 characters never contain. status is
        // always 0, even when compression returned an empty string.
        builder.append("javascript:MTJs.postMessage({data: " + "\"" + "\"" + ", status: " + 0 + ", image: " + "\"" + imageCompress + "\"" + ", size: " + size + ", handler: " + getHandlerCode() + "});");
        CommonWebView webView = getWebView();
        if (webView != null) {
            if (!TextUtils.isEmpty(builder)) {
                webView.evaluateJavascript(builder.toString(), null);
            }
        }
    }


    public static class Model implements UnProguard {

        /**
         * image : base64
         * quality : 1.0
         */

        public String image;
        /**
         * Defaults to 1.0, which maps to JPEG quality 100.
         */
        public float quality = 1.0f;
    }
}
