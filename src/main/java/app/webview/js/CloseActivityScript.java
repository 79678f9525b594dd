/*
 * Closes the current page. With a command listener set, the activity goes to its exitPage;
 * otherwise the activity is finished. Nothing happens once the activity is gone, and it still
 * reports success.
 */
package app.webview.js;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

import app.webview.callback.WebViewProtocol;

public class CloseActivityScript extends BaseScript {

    /**
     * 关闭当前Activity
     */
    public CloseActivityScript(Activity activity, CommonWebView webView, Uri protocolUri) {
        super(activity, webView, protocolUri);
    }

    @Override
    public boolean execute() {
        Activity activity = getActivity();
        if (activity != null) {
            WebViewProtocol listener = mCommandScriptListener;
            if (listener != null) {
                listener.exitPage(activity);
            } else {
                activity.finish();
            }
        }
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        // True, so repeated close protocols get the interval handling.
        return true;
    }

}
