/*
 * Forwards the page's reply to the bind-phone bridge request into the native bind flow. notify
 * parses the reply as JSON and reads allow_assoc. It passes that value, together with the handler
 * name stored statically by MeltaZaJsFunBindPhone, to handleBindPhone on the owning handler.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;

import com.renvozo.library.account.util.MeltaZaLog;

import account.webjs.WebRequestHandler;
import app.webview.js.BaseScript;

import org.json.JSONObject;

public class BindPhoneCallback extends BaseScript.ParamCallback<MeltaZaJsFunBindPhone.Model> {
    private final MeltaZaJsFunBindPhone bindPhone;
    private final Activity activity;

    public BindPhoneCallback(MeltaZaJsFunBindPhone bindPhone, WebRequestHandler requestHandler
            , Class<MeltaZaJsFunBindPhone.Model> modelClass, Activity activity) {
        // ParamCallback is an inner class, so requestHandler is passed as its enclosing instance
        // and ties this callback to that request.
        requestHandler.super(modelClass);
        this.bindPhone = bindPhone;
        this.activity = activity;
    }

    /**
     * Does nothing; all the work happens in notify with the raw JSON.
     */
    @Override
    public void onReceiveValue(MeltaZaJsFunBindPhone.Model model) {

    }

    @Override
    public void notify(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // optInt gives 0 when allow_assoc is missing or not a number, and handleBindPhone then
            // leaves association unchanged.
            int allowAssoc = obj.optInt("allow_assoc");
            MeltaZaJsFunBindPhone.forwardBindPhone(bindPhone, activity, allowAssoc, MeltaZaJsFunBindPhone.getHandler());
        } catch (Exception e) {
            // Malformed JSON is only logged, and the bind screen is not opened.
            MeltaZaLog.warn(e.getMessage());
        }
    }
}
