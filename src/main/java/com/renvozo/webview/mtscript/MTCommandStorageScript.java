/*
 * Lets the page read and write key/value strings in native storage. execute checks the whitelist,
 * then StorageCallback builds a Model and calls handleStorageRequest, which treats the host
 * "localstorageget" as a read and every other host as a write, running either on a KotlinKtx
 * runnable. Reads post the stored value, or a code 110 object when nothing is stored; writes save
 * through UrlUtils.saveCache and post the default acknowledgement.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.KotlinKtx;
import com.renvozo.webview.utils.UnProguard;

import app.webview.js.BaseScript;
import app.webview.js.JavaScriptFactory;
import app.webview.media.UrlUtils;
import app.webview.media.WebViewUtils;

public class MTCommandStorageScript extends BaseScript {
    public MTCommandStorageScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    @Override
    public boolean execute() {
        // White List rule
        if (!isWhiteListHost()) {
            WebViewUtils.logInfo("MTScript", "current url is not in WHITE LIST.");
            return true;
        }

        requestParams(new StorageCallback(this, Model.class));
        return true;
    }

    public boolean handleStorageRequest(Model model) {
        Uri protocolUri = getProtocolUri();
        if (protocolUri == null)
            return false;

        String host = protocolUri.getHost();
        // Matched case-sensitively, unlike the host checks in MTCommandRequestProxyScript.
        boolean isGetRequest = host != null && "localstorageget".equals(host);

        if (isGetRequest) {
            final String key = model.key;
            // The key is copied before the runnable so the lambda captures only that string.
            KotlinKtx.executeRunnable(() -> sendStoredValue(key));
        } else {
            KotlinKtx.executeRunnable(() -> saveStorageValue(model));
        }
        return true;
    }

    private void saveStorageValue(Model model) {
        UrlUtils.saveCache(model.key, model.value);
        doJsPostMessage(getDefaultCmdJsPost());
    }

    private void sendStoredValue(String key) {
        String value = UrlUtils.readStorage(key);
        if (TextUtils.isEmpty(value)) {
            // Sent as the data of createPostMessageJs, so the page sees code 110 where a value was
            // expected.
            value = " {'code':110} ";
        }

        doJsPostMessage(JavaScriptFactory.createPostMessageJs(getHandlerCode(), value));
    }

    public static class Model implements UnProguard {
        public String key;
        public String value;
    }
}
