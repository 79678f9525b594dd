/*
 * Forwards the command to the weakly held UriListener's onLogin. When no listener was set, or it
 * has been collected, nothing happens, yet the command still counts as handled.
 */
package account.webjs;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

public class TopBarActionHandler extends UriHandler {
    @Override // account.webjs.UriHandler
    public void onStart(Uri uri) {
    }

    @Override // account.webjs.UriHandler
    public void onFinish(Uri uri) {
    }

    @Override // account.webjs.UriHandler
    public boolean handle(Uri uri, Activity activity, CommonWebView commonWebView) {
        UriHandler.UriListener listener = getListener();
        if (listener == null) {
            return true;
        }
        listener.onLogin();
        return true;
    }
}
