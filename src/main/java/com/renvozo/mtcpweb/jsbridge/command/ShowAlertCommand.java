/*
 * Shows a native alert for the page and reports which button was pressed. run requests a Model
 * with a title, a message and up to three button labels. ShowAlertParamsReceiver builds the
 * dialog, and each of its buttons calls sendButtonIndex.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge.command2.BaseJsCommand;

import java.util.HashMap;

public class ShowAlertCommand extends BaseJsCommand {

    public ShowAlertCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public void run() {
        requestParams(new ShowAlertParamsReceiver(this, Model.class));
    }

    /**
     * 返回选项的索引给前端
     */
    public final void sendButtonIndex(int index) {
        // The index is sent as a string; for example, index 2 posts buttonIndex "2".
        HashMap<String, String> map = new HashMap<>(1);
        map.put("buttonIndex", index + "");
        postJs(buildJs(map));
    }

    public static class Model implements UnProguard {
        public String title;
        public String message;
        public String cancelTitle;
        public String sureTitle;
        public String otherTitle;
    }
}
