/*
 * Page command that takes a single boolean parameter and hands it to BouncesEnabledCallback.
 * Unlike the other commands here, execute requests its parameters through requestParams1. execute
 * always returns true, and isNeedProcessInterval returns false.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.webview.js.BaseScript;

public class MTCommandBouncesEnabledScript extends BaseScript {

    public static class Model implements UnProguard {
        public boolean value;
    }

    public MTCommandBouncesEnabledScript(Activity activity,
                                         CommonWebView view, Uri uri) {
        super(activity, view, uri);
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    @Override
    public boolean execute() {
        requestParams1(new BouncesEnabledCallback(this, Model.class));
        return true;
    }
}
