/*
 * Applies a page-supplied title by forwarding it to the WebView's own WebChromeClient, then posts
 * the default acknowledgement to the page whether or not the title was applied.
 */
package com.renvozo.webview.mtscript;

import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.webview.js.BaseScript;

public class SetTitleCallback extends BaseScript.ParamCallback<MTCommandSetTitleScript.Model> {
    private final MTCommandSetTitleScript owner;

    public SetTitleCallback(MTCommandSetTitleScript owner, Class modelClass) {
        owner.super(modelClass);
        this.owner = owner;
    }

    @Override
    public void onReceiveValue(MTCommandSetTitleScript.Model m) {
        WebView webView = owner.getWebView();
        if (webView != null) {
            WebChromeClient wc = null;
            // getWebChromeClient exists only from API 26; below that wc stays null and only the
            // acknowledgement is sent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                wc = webView.getWebChromeClient();
            }
            if (wc != null) {
                String title = "";
                // A null content becomes an empty title rather than being passed as null.
                if (m.content != null) {
                    title = m.content;
                }
                wc.onReceivedTitle(webView, title);
            }
        }
        owner.doJsPostMessage(owner.getDefaultCmdJsPost());

    }
}
