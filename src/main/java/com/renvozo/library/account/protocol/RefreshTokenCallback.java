/*
 * Receives the raw JSON result of a refresh-token call and forwards its data field to
 * MeltaZaJsFunRefreshToken.dealWithJsAction, which does the parsing and storing.
 */
package com.renvozo.library.account.protocol;

import account.webjs.WebRequestHandler;
import app.webview.js.BaseScript;
import com.renvozo.library.account.util.MeltaZaLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshTokenCallback extends BaseScript.ParamCallback<MeltaZaJsFunRefreshToken.Model> {

    private final MeltaZaJsFunRefreshToken token;

    public RefreshTokenCallback(MeltaZaJsFunRefreshToken token, WebRequestHandler webRequestHandler, Class aClass) {
        // ParamCallback is an inner class, so this qualified super call makes the given
        // WebRequestHandler its enclosing instance.
        webRequestHandler.super(aClass);
        this.token = token;
    }

    @Override
    public void notify(String resultCode) {
        // If parsing fails, data stays null; a missing key gives an empty string. In both cases
        // dealWithJsAction returns at its empty check.
        String data = null;
        try {
            JSONObject jsonObject = new JSONObject(resultCode);
            data = jsonObject.optString("data");
        } catch (JSONException e) {
            MeltaZaLog.warn(e.getMessage());
        }
        token.dealWithJsAction(data);
    }

    @Override
    public void onReceiveValue(MeltaZaJsFunRefreshToken.Model data) {
    }
}
