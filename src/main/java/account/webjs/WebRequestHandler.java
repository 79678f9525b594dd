/*
 * A BaseScript whose execute does no work and returns true, with interval processing switched off.
 * It lets outside code pass a ParamCallback to BaseScript's requestParams through the public
 * requestWith.
 */
package account.webjs;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.webview.js.BaseScript;

public class WebRequestHandler extends BaseScript {
    public WebRequestHandler(Activity activity, CommonWebView commonWebView, Uri uri) {
        super(activity, commonWebView, uri);
    }

    /**
     * Only delegates; how params are read and when the callback runs are decided in BaseScript.
     */
    public <T extends UnProguard> void requestWith(BaseScript.ParamCallback<T> paramCallback) {
        requestParams(paramCallback);
    }

    @Override // app.webview.js.BaseScript
    public boolean isNeedProcessInterval() {
        return false;
    }

    @Override // app.webview.js.BaseScript
    public boolean execute() {
        return true;
    }
}
