/*
 * Handles the page's download-image command. execute registers a DownloadImageRequestCallback,
 * which checks the storage permission before it calls downloadImage. downloadImage passes the URL
 * and the toast flag to MTWebViewDownloadManager, and postDownloadResult turns the manager's
 * callback into a reply under this script's handler code.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.download.MTWebViewDownloadManager;
import com.renvozo.webview.utils.UnProguard;

import app.webview.js.BaseScript;
import app.webview.js.JavaScriptFactory;

import kotlin.Unit;

public class MTCommandDownloadImageScript extends BaseScript {
    public MTCommandDownloadImageScript(Activity activity, CommonWebView webView, Uri scriptUri) {
        super(activity, webView, scriptUri);
    }

    @Override
    public boolean execute() {
        requestParams(new DownloadImageRequestCallback(this, MTCommandDownloadImageScript.Model.class));
        return true;
    }

    public void downloadImage(Model model) {
        Application context = BaseApplication.getApplication();
        MTWebViewDownloadManager.INSTANCE.downloadFromNetwork(context, model.url, model.showToast, (code, msg, imgFilePath) -> postDownloadResult(code, msg, imgFilePath));
    }

    /**
     * Code 0 is treated as success and the reply carries the saved path; for example, path
     * /x/a.jpg gives {code:0, path:'/x/a.jpg'}. Any other code yields the code-110 message. The
     * method returns Unit because it is passed as a Kotlin function.
     */
    private Unit postDownloadResult(Integer code, String msg, String imgFilePath) {
        String createPostMessageJs = null;
        if (code == 0) {
            createPostMessageJs = JavaScriptFactory.createPostMessageJs(getHandlerCode(), "{code:0, path:'" + imgFilePath + "'}");
        } else {
            createPostMessageJs = JavaScriptFactory.createCodeMessageJs(getHandlerCode(), 110);
        }
        doJsPostMessage(createPostMessageJs);
        return Unit.INSTANCE;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return true;
    }

    public static class Model implements UnProguard {
        @SerializedName("url")
        public String url;
        @SerializedName("showToast")
        public boolean showToast = true;
    }
}
