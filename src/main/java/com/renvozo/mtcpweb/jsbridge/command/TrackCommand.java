/*
 * Carries a tracking event from the page. run requests a Model with an event name, a type and an
 * attribute map, and TrackParamsReceiver dispatches the event and replies with a status.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge.command2.BaseJsCommand;

import java.util.Map;

/**
 * Js触发的Statistics统计事件
 */
public class TrackCommand extends BaseJsCommand {

    public TrackCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri) {
        super(activity, webView, uri);
    }


    @Override
    public void run() {

        requestParams(new TrackParamsReceiver(this, Model.class));
    }

    public static class Model implements UnProguard {
        public String eventName;
        public int eventType;
        /**
         * Extra attributes, passed unchanged to WebConfig.dispatchEvent.
         */
        public Map<String, Object> map;
    }
}
