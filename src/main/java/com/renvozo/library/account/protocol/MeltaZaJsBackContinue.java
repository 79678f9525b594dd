/*
 * Handles the page's back command by passing it to the page listener's handleBack. The lifecycle
 * hooks do nothing and the model has no fields.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import account.webjs.UriHandler;

public class MeltaZaJsBackContinue extends UriHandler {
    
    public MeltaZaJsBackContinue(){

    }

    @Override
    public void onStart(Uri uri) {

    }

    @Override
    public void onFinish(Uri uri) {

    }

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webview) {
        // Without an activity the command is reported as not handled. Otherwise it counts as
        // handled even when no listener is set.
        if (activity == null) {
            return false;
        }
        Listener listener = getPageListener();
        if (null != listener) {
            listener.handleBack();
        }
        return true;
    }

    public static class Model implements UnProguard {
    }
}
