/*
 * Page command for page timing marks. execute hands a Model of type and page_id to
 * CountPageCallback and always returns true, and isNeedProcessInterval returns false.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.webview.js.BaseScript;

public class MTCommandCountPageScript extends BaseScript{

    public MTCommandCountPageScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    public static class Model implements UnProguard {
        public String type;
        public String page_id;
    }

    @Override
    public boolean execute() {
        requestParams(new CountPageCallback(this, Model.class));
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }
}
