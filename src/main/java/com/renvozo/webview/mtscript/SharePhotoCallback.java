/*
 * Gates photo sharing on write-external-storage permission before calling handleShareRequest. With
 * the permission granted it shares at once; otherwise it asks the WebView's command listener to
 * request it with a localized title and description, and handleShareRequest runs from the result
 * callback.
 */
package com.renvozo.webview.mtscript;

import android.Manifest;
import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.renvozo.webview.R;
import com.renvozo.webview.core.CommonWebView;

import app.webview.js.BaseScript;
import app.webview.media.WebViewUtils;
import app.webview.permission.WebViewPermissionBean;

import java.util.Collections;
import java.util.List;

public class SharePhotoCallback extends BaseScript.ParamCallback<MTCommandSharePhotoScript.Model> {
    private final MTCommandSharePhotoScript owner;

    public SharePhotoCallback(MTCommandSharePhotoScript mtCommandSharePhotoScript, Class modelClass) {
        mtCommandSharePhotoScript.super(modelClass);
        this.owner = mtCommandSharePhotoScript;
    }

    @Override
    public void onReceiveValue(MTCommandSharePhotoScript.Model m) {
        final CommonWebView webView = owner.getWebView();
        final Activity activity = owner.getActivity();

        // Nothing happens, and nothing is posted back, without a WebView or when the activity is
        // not a FragmentActivity.
        if (webView != null && activity instanceof FragmentActivity) {
            if (WebViewUtils.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                owner.handleShareRequest(m);
            } else {
                webView.getMTCommandScriptListener().requestPermissions((FragmentActivity) activity, Collections.singletonList(
                        new WebViewPermissionBean(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getString(R.string.web_view_storage_permission_title), activity.getString(R.string.web_view_storage_permission_desc, WebViewUtils.getAppName(activity)))
                ), (permissions, grantResults) -> handlePermissionResult(m, permissions, grantResults));
            }
        }
    }

    /**
     * Continues with handleShareRequest once the permission request returns; permissions and
     * grantResults are not read here.
     */
    private void handlePermissionResult(MTCommandSharePhotoScript.Model m, List permissions, int[] grantResults) {
        owner.handleShareRequest(m);
    }
}
