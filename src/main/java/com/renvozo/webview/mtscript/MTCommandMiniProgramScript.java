/*
 * Handles the page's open-mini-program command. execute registers a MiniProgramRequestCallback,
 * which uses a handler set through setScriptHandler when there is one and otherwise falls back to
 * the script's getScriptHandler.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.webview.callback.MiniProgramHandler;
import app.webview.js.BaseScript;

public class MTCommandMiniProgramScript extends BaseScript {
    /**
     * Stays null until setScriptHandler is called, and while it is null the callback uses
     * getScriptHandler instead.
     */
    public MiniProgramHandler customScriptHandler;

    public MTCommandMiniProgramScript(Activity activity, CommonWebView webView, Uri scriptUri) {
        super(activity, webView, scriptUri);
    }

    @Override
    public boolean execute() {
        requestParams(new MiniProgramRequestCallback(this, Model.class));
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return true;
    }

    public void setScriptHandler(MiniProgramHandler scriptHandler) {
        this.customScriptHandler = scriptHandler;
    }

    /**
     * Static accessor that MiniProgramRequestCallback uses to read the custom handler; the result
     * may be null.
     */
    public static MiniProgramHandler getCustomScriptHandler(MTCommandMiniProgramScript script) {
        return script.customScriptHandler;
    }

    public static class Model implements UnProguard {

        public String id;
        public int type;
        public String username;
        public String path;
    }
}
