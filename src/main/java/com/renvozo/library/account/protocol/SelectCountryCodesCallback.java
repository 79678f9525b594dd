/*
 * Hands the country from the parsed model to the page listener of the
 * MeltaZaJsFunSelectCountryCodes instance that made the call.
 */
package com.renvozo.library.account.protocol;

import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;
import app.webview.js.BaseScript;

public class SelectCountryCodesCallback extends BaseScript.ParamCallback<MeltaZaJsFunSelectCountryCodes.Model> {

    private final MeltaZaJsFunSelectCountryCodes codes;

    public SelectCountryCodesCallback(MeltaZaJsFunSelectCountryCodes codes, WebRequestHandler webRequestHandler, Class aClass) {
        // The qualified super call binds the handler as the enclosing instance of this inner
        // ParamCallback.
        webRequestHandler.super(aClass);
        this.codes = codes;
    }

    @Override
    public void onReceiveValue(MeltaZaJsFunSelectCountryCodes.Model data) {
        // Nothing happens without a model or without a page listener.
        if (data == null) {
            return;
        }
        // The listener is looked up when the value arrives, not when the callback is built.
        UriHandler.Listener listener = codes.getPageListener();
        if (listener != null) {
            String country = data.country; //国家和地区
            listener.onCountryCodeRequested(country);
        }
    }
}
