/*
 * Sets the page's top bar right button from a bridge command. The values remove, text and disabled
 * come from the query, or, when the request has a handler code, from the typed model delivered to
 * SwitchCallback. Both paths end in updateRightTitle, which hands them unchanged to the page
 * listener.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;

public class MeltaZaJsFunAccountSwitch extends UriHandler {
    
    /**
     * Query key for the handler name; it is a non-final static, so it is shared by every instance.
     */
    public static String handlerKey = "handler";

    /**
     * Handler name of the latest request, overwritten on each call and shared by all instances.
     */
    public static String handler;
    
    public MeltaZaJsFunAccountSwitch() {

    }

    public static void forwardRightTitle(MeltaZaJsFunAccountSwitch rightTitleInstance, String remove, String text, String disabled){
        rightTitleInstance.updateRightTitle(remove, text, disabled);
    }

    @Override
    public void onStart(Uri uri) {

    }

    @Override
    public void onFinish(Uri uri) {

    }

    @Override
    public boolean handle(Uri uri, Activity hostActivity, CommonWebView webview) {
        WebRequestHandler requestHandler = new WebRequestHandler(hostActivity, webview, uri);
        handler = getQueryParam(uri, handlerKey);
        if (requestHandler.hasHandlerCode()) {
            requestHandler.requestWith(new SwitchCallback(this, requestHandler, Model.class));
        } else {
            String remove = getQueryParam(uri, "remove");
            String text = getQueryParam(uri, "text");
            String disabled = getQueryParam(uri, "disabled");
            updateRightTitle(remove, text, disabled);
        }
        return true;
    }

    public final void updateRightTitle(String remove, String text, String disabled) {
        // Values are joined without separators in the log, e.g. remove "0", text "Skip" and
        // disabled "1" log as 0Skip1.
        MeltaZaLog.debug("WebViewRightTitle：" + remove + text + disabled);
        Listener listener = this.getPageListener();
        if (null != listener) {
            // Nothing happens when no listener is set. The strings are passed on exactly as
            // received.
            listener.setTopBarButtons(remove, text, disabled);
        }
    }

    public static class Model implements UnProguard {
        public String remove;
        public String text;
        public String disabled;
    }
}
