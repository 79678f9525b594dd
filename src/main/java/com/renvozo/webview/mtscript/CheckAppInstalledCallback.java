/*
 * Answers a page's installed-app query. For a non-empty package list, and only while
 * FeatureFlags.isPrimaryEnabled() is true, it checks each package and posts the 1/0 results back
 * through the script.
 */
package com.renvozo.webview.mtscript;

import app.coroutine.scope.FeatureFlags;
import app.webview.js.BaseScript;

import java.util.ArrayList;

public class CheckAppInstalledCallback extends BaseScript.ParamCallback<MTCommandCheckAppInstalledScript.Model> {
    public final MTCommandCheckAppInstalledScript script;

    public CheckAppInstalledCallback(MTCommandCheckAppInstalledScript script, Class<MTCommandCheckAppInstalledScript.Model> clazz) {
        script.super(clazz);
        this.script = script;
    }

    @Override
    public void onReceiveValue(MTCommandCheckAppInstalledScript.Model model) {
        // A null or empty list, or a disabled flag, means no reply is posted at all.
        if(model.packages != null && model.packages.size() > 0 && FeatureFlags.isPrimaryEnabled()) {
            ArrayList<Integer> result = script.checkInstalled(model.packages);
            script.doJsPostMessage(script.buildResultJs(script.getHandlerCode(), result));
        }
    }
}
