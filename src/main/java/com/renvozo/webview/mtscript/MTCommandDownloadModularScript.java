/*
 * Handles the page's download-module command. execute registers a ModularRequestCallback, which
 * calls downloadModule with the parsed model. downloadModule starts UrlUtils.downloadModular only
 * when both url and module are non-empty, passing the activity, the web view, the command listener
 * and the disableRefresh flag.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.webview.js.BaseScript;
import app.webview.media.UrlUtils;

public class MTCommandDownloadModularScript extends BaseScript {

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    public MTCommandDownloadModularScript(Activity activity, CommonWebView webView, Uri scriptUri) {
        super(activity, webView, scriptUri);
    }

    @Override
    public boolean execute() {
        requestParams(new ModularRequestCallback(this, Model.class));
        return true;
    }

    public void downloadModule(MTCommandDownloadModularScript.Model model) {
        String url = model.url;
        String module = model.module;

        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(module)) {
            UrlUtils.downloadModular(getActivity(), module, url, getWebView(), mCommandScriptListener, model.disableRefresh);
        }

        // The default reply is posted whether or not a download started, so a request missing url
        // or module gets the same answer.
        doJsPostMessage(getDefaultCmdJsPost());
    }

    public static class Model implements UnProguard {
        public String url;
        public String module;
        public boolean disableRefresh;
    }
}
