/*
 * Forwards the parsed image-to-Base64 parameters to MTCommandImageBase64GetScript.dispatchModel,
 * which passes them on to encodeAsync. The script itself does the file lookup, the encoding and
 * the reply.
 */
package com.renvozo.webview.mtscript;

import app.webview.js.BaseScript;

public class ImageBase64RequestCallback extends BaseScript.ParamCallback<MTCommandImageBase64GetScript.Model> {
    private final MTCommandImageBase64GetScript script;

    public ImageBase64RequestCallback(MTCommandImageBase64GetScript script, Class<MTCommandImageBase64GetScript.Model> modelClass) {
        script.super(modelClass);
        this.script = script;
    }

    @Override
    public void onReceiveValue(MTCommandImageBase64GetScript.Model model) {
        MTCommandImageBase64GetScript.dispatchModel(script, model);
    }
}
