/*
 * Handles the page's request to open a deep link. run() asks for parameters with a
 * DeepLinkCallback, which calls openDeepLink and reports whether an activity was started.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge.command2.BaseJsCommand;

/**
 * 打开深度链接
 **/

public class DeepLinkCommand extends BaseJsCommand {
    /**
     * Public so DeepLinkCallback can pass this activity to openDeepLink.
     */
    public Activity activity2;

    public DeepLinkCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri) {
        super(activity, webView, uri);
        this.activity2 = activity;
    }

    @Override
    public void run() {
        requestParams(new DeepLinkCallback(this, Model.class));
    }

    /**
     * 打开深度链接
     */
    public final boolean openDeepLink(@NonNull Context context, @NonNull String deeplink) {
        // A null or empty link returns false without building an Intent.
        if (TextUtils.isEmpty(deeplink)) {
            return false;
        } else {
            try {
                // Surrounding whitespace is trimmed before the link is parsed.
                @SuppressLint("IntentReset") Intent dpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink.trim()));
                // 非Activity的Context启动Activity需要新的task
                if (context instanceof Application) {
                    // An Application context has no task of its own, so starting an activity from
                    // it needs FLAG_ACTIVITY_NEW_TASK.
                    dpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(dpIntent);
                return true;
            } catch (Exception e) {//避免ActivityNotFoundException
                // Any exception, such as no installed app handling the URI, is reported as false.
                return false;
            }
        }
    }

    /**
     * 该类用于接收打开深度链接的url
     */
    public static class Model implements UnProguard {
        private String deeplink;

        public String getDeeplink() {
            return deeplink;
        }
    }
}
