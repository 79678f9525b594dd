/*
 * Receives the typed right-button model for a deferred set-button command and applies it through
 * the owning MeltaZaJsFunAccountSwitch.
 */
package com.renvozo.library.account.protocol;

import account.webjs.WebRequestHandler;
import app.webview.js.BaseScript;

public class SwitchCallback extends BaseScript.ParamCallback<MeltaZaJsFunAccountSwitch.Model> {
    private final MeltaZaJsFunAccountSwitch accountSwitch;

    public SwitchCallback(MeltaZaJsFunAccountSwitch accountSwitch, WebRequestHandler requestHandler
            , Class<MeltaZaJsFunAccountSwitch.Model> modelClass) {
        requestHandler.super(modelClass);
        this.accountSwitch = accountSwitch;
    }

    @Override
    public void onReceiveValue(MeltaZaJsFunAccountSwitch.Model model) {
        // A null model leaves nothing to apply, so the top bar stays unchanged.
        if (null == model) {
            return;
        }
        MeltaZaJsFunAccountSwitch.forwardRightTitle(accountSwitch, model.remove, model.text, model.disabled);
    }
}
