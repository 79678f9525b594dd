/*
 * Answers the page's request for a local image as Base64. execute registers an
 * ImageBase64RequestCallback, which reaches encodeAsync through dispatchModel. encodeAsync runs
 * encodeImage via KotlinKtx.executeRunnable, and encodeImage resolves the path and posts either
 * the Base64 image message or code 110.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.KotlinKtx;
import com.renvozo.webview.utils.UnProguard;

import app.io.FileUtils;
import app.webview.js.BaseScript;
import app.webview.js.JavaScriptFactory;
import app.webview.media.UrlUtils;
import app.webview.media.WebViewUtils;

public class MTCommandImageBase64GetScript extends BaseScript {
    public MTCommandImageBase64GetScript(Activity activity, CommonWebView webView, Uri scriptUri) {
        super(activity, webView, scriptUri);
    }

    @Override
    public boolean execute() {
        requestParams(new ImageBase64RequestCallback(this, Model.class));
        return true;
    }

    public final void encodeAsync(Model model) {
        KotlinKtx.executeRunnable(() -> encodeImage(model));
    }

    private void encodeImage(Model model) {
        // The reply starts as code 110 and is replaced only when a file is found. An empty pic, a
        // missing file or an exception therefore all post the code-110 message.
        String js = JavaScriptFactory.createCodeMessageJs(getHandlerCode(), 110);
        try {
            String pic = model.pic;
            if (!TextUtils.isEmpty(pic)) {
                if (!FileUtils.isFileExist(pic)) {
                    // A pic that is not an existing path is taken as relative to
                    // UrlUtils.getBasePath(""); for example, "img/a.png" becomes that base path
                    // followed by "/img/a.png".
                    pic = UrlUtils.getBasePath("") + "/" + pic;
                }
                if (FileUtils.isFileExist(pic)) {
                    js = JavaScriptFactory.createBase64ImageJs(getHandlerCode(), pic);
                }
            }
        } catch (Exception e) {
            WebViewUtils.logError("CommonWebView", e.toString(), e);
        }
        doJsPostMessage(js);
    }

    public static void dispatchModel(MTCommandImageBase64GetScript script, Model model) {
        script.encodeAsync(model);
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    public static class Model implements UnProguard {
        public String pic;
    }
}
