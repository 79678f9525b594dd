/*
 * Bridge command that requests its parameters as a Model holding url and show_shareButton and
 * hands them to LinkCallback, which opens the page.
 */
package com.renvozo.mtcpweb.jsbridge.command.common;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge.command2.BaseJsCommand;

public class LinkCommand extends BaseJsCommand {

    public LinkCommand(@NonNull Activity hostActivity,
                       @NonNull CommonWebView webView,
                       @NonNull Uri jsAction) {
        super(hostActivity, webView, jsAction);
    }

    /**
     * Static accessor through which LinkCallback reaches the activity this command was created
     * with.
     */
    public static Activity getHostActivity(LinkCommand command) {
        return command.activity;
    }

    @Override
    public void run() {
        requestParams(new LinkCallback(this, Model.class));
    }

    public static class Model implements UnProguard {
        public String url;
        public boolean show_shareButton;
    }

}
