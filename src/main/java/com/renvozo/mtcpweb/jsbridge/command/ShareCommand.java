/*
 * Shares a web page on a chosen platform and relays the outcome to the page. run requests a Model,
 * and ShareParamsReceiver builds web-page share parameters and starts ShareDispatcher with
 * hostActivity. Reset, new intents and activity results are forwarded to ShareDispatcher. A
 * ShareResultEvent delivered through onEvent is serialized with Gson and posted back under the key
 * data.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge2.JsExecuteListener;
import app.jsbridge.command2.BaseJsCommand;
import app.share.ShareDispatcher;

import java.util.HashMap;

/**
 * 分享Command
 */
public class ShareCommand extends BaseJsCommand {

    /**
     * The same activity that was passed to the base class, kept with its FragmentActivity type for
     * the ShareDispatcher calls.
     */
    public FragmentActivity hostActivity;

    public ShareCommand(@NonNull FragmentActivity activity, @NonNull CommonWebView webView, @NonNull Uri uri, @NonNull JsExecuteListener shareTitleHandler) {
        super(activity, webView, uri);
        hostActivity = activity;
    }

    @Override
    public void onReset() {
        super.onReset();
        ShareDispatcher.dispatchWebviewStart(hostActivity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ShareDispatcher.dispatchWebviewNewIntent(hostActivity, intent);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ShareDispatcher.dispatchWebviewResult(hostActivity, requestCode, resultCode, data);

    }

    @Override
    public void onEvent(@NonNull Object event) {
        if (event instanceof ShareResultEvent) {
            try {

                HashMap<String, String> params = new HashMap<>();
                Gson gson = new Gson();
                // The whole event object becomes one JSON string, so the page receives data as a
                // string holding success, type and platform. With the no-argument constructor this
                // is {"success":1,"type":"unknown","platform":0}.
                params.put("data", gson.toJson(event));

                postJs(buildJs(params));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        requestParams(new ShareParamsReceiver(this, Model.class));
    }

    public static class Model implements UnProguard {
        public String title;
        public String link;
        public String description;
        public String image;
        public int platform;
    }

    /**
     * success is stored as 1 or 0 rather than as a boolean. Gson writes it that way, and
     * SharePhotoCommand passes it on as its result value, where sendShareResult treats 1 as
     * success.
     */
    public static class ShareResultEvent implements UnProguard {
        public int success;
        public String type;
        public int platform;

        public ShareResultEvent() {
            this.success = 1;
            this.type = "unknown";
        }

        public ShareResultEvent(boolean success, final String type) {
            this.success = success ? 1 : 0;
            this.type = type;
        }

        public ShareResultEvent(boolean success, final String type, int platform) {
            this.success = success ? 1 : 0;
            this.type = type;
            this.platform = platform;
        }
    }

}
