/*
 * Shares an image given as a file path or as base64 data, and reports the result to the page.
 * SharePhotoParamsReceiver gets storage permission when needed and then calls dispatchShare.
 * dispatchShare rejects empty images and unknown types and shares types 1 and 3 directly on the
 * main thread. For type 2 it turns on the loading state, decodes on a background thread, saves a
 * JPEG and shares the saved path as type 3. Failures and the final ShareResultEvent both return
 * through sendShareResult, and scriptNotified records whether loading was switched on so that only
 * those paths switch it off.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.renvozo.mtcpweb.share.ShareImageParams;
import com.renvozo.mtcpweb.share.SharePlatform;
import com.renvozo.mtcpweb.share.ShareTypePlatform;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge.command2.BaseJsCommand;
import app.jsbridge.dispatch.JsScripts;
import app.share.ShareDispatcher;
import app.image.util.StringUtils;
import app.image.util.BackgroundExecutor;
import app.webview.media.MediaFiles;
import app.image.ImageUtils;

import java.util.HashMap;

/**
 * 图片分享专用Command
 */
public class SharePhotoCommand extends BaseJsCommand {

    // 用来保护 base64 图片之共享问题
    public static final Object lock = new Object();
    // 是否已通过 mCommandScriptListener 开启加载状态
    public boolean scriptNotified = false;

    public SharePhotoCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri) {
        super(activity, webView, uri);
    }

    /**
     * Runs on the main thread. It closes the loading state first, if dispatchShare opened it,
     * before handing the params to ShareDispatcher.
     */
    private void shareImageNow(Model model) {
        if (scriptNotified
                && mCommandScriptListener != null) {
            mCommandScriptListener.setLoadingEnabled(getActivity(), false);
        }

        ShareImageParams params = new ShareImageParams(
                ShareTypePlatform.SHARE_IMAGE,
                SharePlatform.getSharePlatform(model.platform),
                model.title,
                model.image,
                model.type
        );

        ShareDispatcher.startShare(getActivity(), params);
    }

    private void decodeAndShareBase64(Model model) {
        // The static lock serializes decoding across all instances, so two base64 shares never
        // decode and save at the same time. It also guards the rewrite of model.image and
        // model.type.
        synchronized (lock) {
            try {
                // Malformed base64 makes decode throw. The catch below reports that with code 2
                // and switches loading off.
                final byte[] decodedData = Base64.decode(model.image, Base64.NO_WRAP);
                final Bitmap bitmap = BitmapFactory.decodeByteArray(decodedData, 0, decodedData.length);
                // decodeByteArray returns null when the bytes are not an image. A bitmap that
                // fails isBitmapValid is reported with code 3, while save failures and exceptions
                // use code 2.
                if (ImageUtils.isBitmapValid(bitmap)) {
                    String path;
                    path = MediaFiles.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG);
                    if (path != null) {
                        // b64 -> absolutionPath
                        model.image = path;
                        // The model is rewritten to the saved file path with type 3, so
                        // shareImageNow treats it like a path supplied by the page.
                        model.type = 3;
                        runShareOnMainThread(model);
                    } else {
                        disableLoading();
                        sendShareResult(0, model.platform, false, 2);
                    }
                } else {
                    disableLoading();
                    sendShareResult(0, model.platform, false, 3);
                }
            } catch (Exception exception) {
                disableLoading();
                sendShareResult(0, model.platform, false, 2);
                exception.printStackTrace();
            }
        }
    }

    /**
     * Called from the background thread, so the listener call is posted to the main thread. It
     * does nothing unless dispatchShare turned loading on.
     */
    private void disableLoading() {
        if (scriptNotified && mCommandScriptListener != null) {
            runOnMainThread(() -> mCommandScriptListener.setLoadingEnabled(getActivity(), false));
        }
    }

    /**
     * When result is 1, only result true and the platform are posted. Otherwise attached picks the
     * domain: true, used for outcomes arriving through onEvent, gives MTCPAppError with no code;
     * false gives MTCPSDKError plus errorCode. For example, sendShareResult(0, 5, false, 3) posts
     * result false, domain MTCPSDKError, code 3 and platform 5.
     */
    public final void sendShareResult(int result, int platform, boolean attached, int errorCode) {
        HashMap<String, Object> params = new HashMap<>();
        if (result == 1) {
            params.put("result", true);
        } else {
            params.put("result", false);
            if (attached) {
                params.put("domain", "MTCPAppError");
            } else {
                params.put("domain", "MTCPSDKError");
                params.put("code", errorCode);
            }
        }

        params.put("platform", platform);
        postJs(JsScripts.buildPostMessage(getHandlerCode(), params));
    }

    public final void runShareOnMainThread(final Model model) {
        runOnMainThread(() -> shareImageNow(model));
    }

    /**
     * An empty image here is reported with code 1 without switching loading off. dispatchShare
     * avoids that case by rejecting empty images before loading is ever switched on.
     */
    public final void decodeImageAsync(final Model model) {
        if (!StringUtils.isEmptyOrNull(model.image)) {
            BackgroundExecutor.execute(() -> decodeAndShareBase64(model));
        } else {
            sendShareResult(0, model.platform, false, 1);
        }
    }

    public final void dispatchShare(Model model) {
        // Reset on every dispatch, so an earlier base64 share cannot make this one close the
        // loading state.
        scriptNotified = false;
        if (TextUtils.isEmpty(model.image)) {
            sendShareResult(0, model.platform, false, 1);
            return;
        }
        // Type 1 takes the same direct path as type 3. Any value other than 1, 2 or 3 is rejected
        // with code 1.
        switch (model.type) {
            case 1:
            case 3:
                runShareOnMainThread(model);
                break;
            case 2:
                // Loading switches on only when a listener exists. scriptNotified marks this so
                // that shareImageNow or disableLoading turns it off later.
                if (mCommandScriptListener != null) {
                    scriptNotified = true;
                    mCommandScriptListener.setLoadingEnabled(getActivity(), true);
                }
                decodeImageAsync(model);
                break;
            default:
                sendShareResult(0, model.platform, false, 1);
                break;
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // As in ShareCommand, reset, new intents and activity results are handed to
        // ShareDispatcher, here using the current activity.
        ShareDispatcher.dispatchWebviewStart(getActivity());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ShareDispatcher.dispatchWebviewNewIntent(getActivity(), intent);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareDispatcher.dispatchWebviewResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onEvent(@NonNull Object event) {
        // A share outcome is reported with attached set to true, so a failure goes out under
        // MTCPAppError without a code.
        if (event instanceof ShareCommand.ShareResultEvent) {
            ShareCommand.ShareResultEvent shareResultEvent = (ShareCommand.ShareResultEvent) event;
            sendShareResult(shareResultEvent.success, shareResultEvent.platform, true, 0);
        }
    }

    @Override
    public void run() {
        requestParams(new SharePhotoParamsReceiver(this, Model.class));
    }

    public static class Model implements UnProguard {
        public String title;
        public String image;
        // 分享平台
        public int platform;
        //分享分类 2 -> base64; 3 -> 文件路径
        public int type;
    }
}
