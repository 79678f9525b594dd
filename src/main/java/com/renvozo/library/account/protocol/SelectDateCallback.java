/*
 * Passes the date from the parsed model to the showDatePicker method of the MeltaZaJsFunSelectDate
 * page listener.
 */
package com.renvozo.library.account.protocol;

import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;
import app.webview.js.BaseScript;

public class SelectDateCallback extends BaseScript.ParamCallback<MeltaZaJsFunSelectDate.Model> {

    private final MeltaZaJsFunSelectDate date;

    public SelectDateCallback(MeltaZaJsFunSelectDate date, WebRequestHandler webRequestHandler, Class aClass) {
        // The qualified super call binds the handler as the enclosing instance of this inner
        // ParamCallback.
        webRequestHandler.super(aClass);
        this.date = date;
    }

    @Override
    public void onReceiveValue(MeltaZaJsFunSelectDate.Model data) {
        // Nothing happens without a model or without a page listener.
        if (data == null) {
            return;
        }
        // The listener is looked up when the value arrives, not when the callback is built.
        UriHandler.Listener listener = date.getPageListener();
        if (listener != null) {
            String selectedDate = data.date;
            listener.showDatePicker(selectedDate);
        }
    }
}
