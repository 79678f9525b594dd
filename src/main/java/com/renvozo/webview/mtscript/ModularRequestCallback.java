/*
 * Passes the parsed download-module parameters straight to the script's downloadModule, which
 * checks url and module and posts the default reply in every case.
 */
package com.renvozo.webview.mtscript;

import app.webview.js.BaseScript;

public class ModularRequestCallback extends BaseScript.ParamCallback<MTCommandDownloadModularScript.Model> {
    private final MTCommandDownloadModularScript script;

    public ModularRequestCallback(MTCommandDownloadModularScript script, Class<MTCommandDownloadModularScript.Model> modelClass) {
        script.super(modelClass);
        this.script = script;
    }

    @Override
    public void onReceiveValue(MTCommandDownloadModularScript.Model model) {
        script.downloadModule(model);
    }
}
