/*
 * Passes the text from the parsed model to MeltaZaJsFunWebViewTitle.showTitle, which ignores empty
 * text.
 */
package com.renvozo.library.account.protocol;

import account.webjs.WebRequestHandler;
import app.webview.js.BaseScript;

public class WebViewTitleCallback extends BaseScript.ParamCallback<MeltaZaJsFunWebViewTitle.Model> {

    private final MeltaZaJsFunWebViewTitle title;

    public WebViewTitleCallback(MeltaZaJsFunWebViewTitle title, WebRequestHandler webRequestHandler, Class aClass) {
        // The qualified super call binds the handler as the enclosing instance of this inner
        // ParamCallback.
        webRequestHandler.super(aClass);
        this.title = title;
    }

    @Override
    public void onReceiveValue(MeltaZaJsFunWebViewTitle.Model data) {
        // A null model leaves the title unchanged.
        if(data == null){
            return;
        }
        title.showTitle(data.text);
    }
}
