/*
 * Handles the page's draw-image request by wrapping the script's drawImage call in a runnable and
 * handing it to KotlinKtx.executeRunnable. The bitmap drawing, the file save and the reply all
 * happen inside that runnable.
 */
package com.renvozo.webview.mtscript;

import com.renvozo.webview.utils.KotlinKtx;

import app.webview.js.BaseScript;

public class DrawImageRequestCallback extends BaseScript.ParamCallback<MTCommandDrawImageScript.Model> {
    private final MTCommandDrawImageScript script;

    public DrawImageRequestCallback(MTCommandDrawImageScript script, Class<MTCommandDrawImageScript.Model> modelClass) {
        script.super(modelClass);
        this.script = script;
    }

    @Override
    public void onReceiveValue(MTCommandDrawImageScript.Model model) {
        KotlinKtx.executeRunnable(() -> drawOnBackground(model));
    }

    private void drawOnBackground(MTCommandDrawImageScript.Model model) {
        script.drawImage(model);
    }
}
