/*
 * Routes URIs whose host is "miniprogram" to a mini-program command script that runs against the
 * web view.
 */
package app.webview.miniprogram;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MTCommandMiniProgramScript;

import app.webview.js.ScriptRegistry;

public class MiniProgramHandler extends ScriptRegistry {

    @Override
    public boolean handle(Activity activity, CommonWebView webView, Uri uri) {
        MTCommandMiniProgramScript script = new MTCommandMiniProgramScript(activity, webView, uri);
        script.setScriptHandler(getCommandScriptHandler());
        script.execute();
        // A new script runs on every call, and the URI counts as handled only when this registry
        // or the web view has a command script handler.
        return getCommandScriptHandler() != null || webView.getCommandScriptHandler() != null;
    }

    @Override
    public boolean accepts(CommonWebView webView, Uri uri) {
        String host = uri == null ? "" : uri.getHost();
        return "miniprogram".equals(host);
    }
}
