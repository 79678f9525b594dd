/*
 * Lets a web page send an app broadcast. execute requests the parameters through
 * BroadcastCallback, which calls handleBroadcast. That method filters the action, attaches the
 * page data and the current page URL, and sends the intent only to receivers holding a permission
 * built from the package name.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.webview.js.BaseScript;
import app.webview.media.WebViewUtils;

public class MTCommandBroadcastScript extends BaseScript{

    public static class Model implements UnProguard {

        public String action;
        public String data;

        @Override
        public String toString() {
            return "Model{" +
                    "action='" + action + '\'' +
                    ", data='" + data + '\'' +
                    '}';
        }
    }

    public MTCommandBroadcastScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    @Override
    public boolean execute() {
        requestParams(new BroadcastCallback(this, Model.class));
        return true;
    }

    /**
     * 处理发送广播
     */
    public boolean handleBroadcast(Model model) {
        // Only actions with the com.renvozo prefix pass. For example, com.renvozo.x is sent, while
        // android.intent.action.VIEW or an empty action is dropped without any reply.
        if (TextUtils.isEmpty(model.action) || !model.action.startsWith("com.renvozo")) {
            return true;
        }
        try {
            Activity activity = getActivity();
            if(activity != null){
                Intent intent = new Intent(model.action);

                if(model.data != null){
                    // The extra is left out entirely when the page sends no data.
                    intent.putExtra("data", model.data);
                }
                intent.putExtra("source_url", getWebView().getUrl());
                // The second argument is a receiver permission: only receivers holding packageName
                // + .MT_ACCOUNT_LOGIN get this broadcast.
                activity.sendBroadcast(intent, activity.getPackageName() + ".MT_ACCOUNT_LOGIN");
                WebViewUtils.logDebug("MTScript", "send broadcast - action:" + model.action + " data:" + model.data + " url: " + intent.getStringExtra("source_url"));
                // The reply is sent only after a successful send; a null activity or an exception
                // leaves the page without one.
                doJsPostMessage(getDefaultCmdJsPost());
            }
        } catch (Exception e) {
            WebViewUtils.logError("CommonWebView", e.toString(), e);
        }
        // Returns true on every path, so callers cannot tell a dropped or failed broadcast from a
        // sent one.
        return true;
    }
}
