/*
 * Passes share-page-info parameters from the page to the command listener's share dialog. The page
 * URI is only logged; nothing is posted back to the page on any path.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;

import app.webview.callback.WebViewProtocol;
import app.webview.js.BaseScript;
import app.webview.media.WebViewUtils;

public class SharePageInfoCallback extends BaseScript.ParamCallback<MTCommandSharePageInfoScript.Model> {
    private final MTCommandSharePageInfoScript owner;

    public SharePageInfoCallback(MTCommandSharePageInfoScript owner, Class modelClass) {
        owner.super(modelClass);
        this.owner = owner;
    }

    @Override
    public void onReceiveValue(final MTCommandSharePageInfoScript.Model m) {
        String shareContent = m.description;
        String shareImageUrl = m.image;
        String sharehare_link = m.link;
        String title = m.title;
        String localUri = owner.getUriString();
        WebViewUtils.logDebug("MTScript", "title==" + title + "==localUri=" + localUri + " shareContent=" + shareContent + " shareImageUrl=" + shareImageUrl + " link:" + sharehare_link);

        Activity activity = owner.getActivity();

        // The dialog is skipped entirely when there is no listener or no activity.
        if (owner.mCommandScriptListener != null && activity != null) {
            // Argument order is image, title, description, link; the ResultCallback overrides
            // nothing.
            owner.mCommandScriptListener.showShareDialog(activity, shareImageUrl, title, shareContent, sharehare_link, new WebViewProtocol.ResultCallback() {

            });
        }
    }
}
