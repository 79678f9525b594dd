/*
 * Page command for counting events. execute hands CountCallback a Model with an event id, a count
 * carried as text in type, and an attribute map. It always returns true, and isNeedProcessInterval
 * returns false.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.webview.js.BaseScript;

import java.util.HashMap;

public class MTCommandCountScript extends BaseScript {
    public static class Model implements UnProguard {

        public String eventId;
        public String type;
        public HashMap<String, String> attributes;
    }

    public MTCommandCountScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean execute() {
        requestParams(new CountCallback(this, Model.class));
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }
}
