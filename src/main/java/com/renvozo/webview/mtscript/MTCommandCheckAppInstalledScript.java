/*
 * Page command that reports which packages are installed. CheckAppInstalledCallback receives the
 * parsed model, calls checkInstalled, then wraps the result with buildResultJs and posts it back
 * to the page.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.info.AppInfo2;
import app.webview.js.BaseScript;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MTCommandCheckAppInstalledScript extends BaseScript{
    public static class Model implements UnProguard {
        public List<String> schemes;
        public List<String> packages;
    }

    public MTCommandCheckAppInstalledScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean execute() {
        requestParams(new CheckAppInstalledCallback(this, Model.class));
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    public final ArrayList<Integer> checkInstalled(List<String> packages) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        // Produces one entry per input package, in the same order: 1 if installed, 0 if not.
        // Duplicate packages give repeated entries, and an empty list gives an empty result.
        for(String pkg:packages) {
            result.add(AppInfo2.isAppInstalled(pkg)? 1:0);
        }
        return result;
    }

    public final String buildResultJs(String handler, ArrayList<Integer> result) {
        // handler is inserted unquoted. For handler 5 and result [1, 0], this yields
        // javascript:MTJs.postMessage({handler:5,result:{platform:'android',apps:[1, 0]}});
        return "javascript:MTJs.postMessage({handler:" + handler + ",result:{platform:'android',apps:" + Arrays.toString(result.toArray()) + "}});";
    }
}
