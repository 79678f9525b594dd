/*
 * Keeps a process-wide list of command handlers. Each handler decides through accepts whether it
 * owns a URI and runs it through handle; a single static scriptHandler is shared by all of them.
 */
package app.webview.js;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

import app.webview.callback.MiniProgramHandler;

import java.util.ArrayList;

public abstract class ScriptRegistry {

    /**
     * Only register adds to this list, and it never adds null.
     */
    public static final ArrayList<ScriptRegistry> scripts = new ArrayList<>();

    public static MiniProgramHandler scriptHandler;

    /**
     * 获取所有注册的command
     *
     * @return
     */
    public static synchronized ArrayList<ScriptRegistry> getScripts() {
        // Returns a new list, so callers can iterate it while scripts are registered under the
        // lock.
        ArrayList<ScriptRegistry> result = new ArrayList<ScriptRegistry>();
        for (ScriptRegistry script : scripts) {
            if (script != null) {
                result.add(script);
            }
        }
        return result;
    }

    /**
     * 注册一个command
     *
     * @param script
     */
    public static synchronized void register(ScriptRegistry script) {
        if (script != null) {
            scripts.add(script);
        } else {
            // A null registration throws instead of being skipped.
            throw new IllegalArgumentException("Script must no be null please!!!");
        }
    }

    public abstract boolean accepts(CommonWebView webView, Uri uri);

    public abstract boolean handle(Activity activity, CommonWebView webView, Uri uri);

    public MiniProgramHandler getCommandScriptHandler() {
        return scriptHandler;
    }
}
