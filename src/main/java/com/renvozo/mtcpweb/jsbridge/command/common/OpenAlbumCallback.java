/*
 * Logs the Model received for an OpenAlbumCommand through its toString and forwards it to that
 * command's openAlbum through dispatchModel.
 */
package com.renvozo.mtcpweb.jsbridge.command.common;

import app.webview.js.BaseScript;
import app.webview.media.WebViewUtils;

public class OpenAlbumCallback extends BaseScript.ParamCallback<OpenAlbumCommand.Model> {

    private final OpenAlbumCommand owner;

    public OpenAlbumCallback(OpenAlbumCommand owner, Class<OpenAlbumCommand.Model> clazz) {
        owner.super(clazz);
        this.owner = owner;
    }

    @Override
    public void onReceiveValue(OpenAlbumCommand.Model model) {
        WebViewUtils.logDebug("MTScript", "onReceiveValue: " + model);
        OpenAlbumCommand.dispatchModel(owner, model);
    }

}
