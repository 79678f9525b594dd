/*
 * Passes the parsed album parameters to MTCommandOpenAlbumScript.handleModel, which calls
 * openAlbum to store the request context and start the image chooser.
 */
package com.renvozo.webview.mtscript;

import app.webview.js.BaseScript;

public class OpenAlbumRequestCallback extends BaseScript.ParamCallback<MTCommandOpenAlbumScript.Model> {
    private final MTCommandOpenAlbumScript script;

    public OpenAlbumRequestCallback(MTCommandOpenAlbumScript script, Class<MTCommandOpenAlbumScript.Model> modelClass) {
        script.super(modelClass);
        this.script = script;
    }

    @Override
    public void onReceiveValue(MTCommandOpenAlbumScript.Model model) {
        MTCommandOpenAlbumScript.handleModel(script, model);
    }
}
