/*
 * Handles the close command by finishing the given activity, and reports the command handled even
 * when no activity is passed; the start and finish hooks do nothing.
 */
package account.webjs;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

public class CloseActionHandler extends UriHandler {
    @Override // account.webjs.UriHandler
    public void onStart(Uri uri) {
    }

    @Override // account.webjs.UriHandler
    public void onFinish(Uri uri) {
    }

    @Override // account.webjs.UriHandler
    public boolean handle(Uri uri, Activity activity, CommonWebView commonWebView) {
        if (activity != null) {
            activity.finish();
            return true;
        }
        return true;
    }
}
