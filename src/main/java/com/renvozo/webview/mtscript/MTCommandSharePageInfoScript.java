/*
 * Handles the page's share-page-info command: execute requests parameters through
 * SharePageInfoCallback, which reads title, image, description and link from Model and asks the
 * command listener to show a share dialog; unlike set-title, isNeedProcessInterval returns true
 * here.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.webview.js.BaseScript;

public class MTCommandSharePageInfoScript extends BaseScript {


    public MTCommandSharePageInfoScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean isNeedProcessInterval() {
        return true;
    }

    @Override
    public boolean execute() {
        requestParams(new SharePageInfoCallback(this, Model.class));
        return true;
    }

    public static class Model implements UnProguard {
        public String title;
        public String image;
        public String description;
        public String link;
    }
}
