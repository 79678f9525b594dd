/*
 * Receives the parsed download-image parameters from the page and starts the download, asking
 * first for the storage-write permission when it is not already held. onReceiveValue checks the
 * web view and activity, then either calls the script's downloadImage directly or passes a
 * permission request to the web view's command listener. The listener's result comes back through
 * downloadAfterPermission, which downloads on a grant and otherwise replies with code 110 under
 * the script's handler code.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import com.renvozo.webview.R;
import com.renvozo.webview.core.CommonWebView;

import app.webview.permission.WebViewPermissionBean;
import app.webview.js.BaseScript;
import app.webview.js.JavaScriptFactory;
import app.webview.media.WebViewUtils;

import java.util.Collections;
import java.util.List;

public class DownloadImageRequestCallback extends BaseScript.ParamCallback<MTCommandDownloadImageScript.Model> {
    private final MTCommandDownloadImageScript script;

    public DownloadImageRequestCallback(MTCommandDownloadImageScript script, Class<MTCommandDownloadImageScript.Model> modelClass) {
        script.super(modelClass);
        this.script = script;
    }

    @Override
    public void onReceiveValue(MTCommandDownloadImageScript.Model model) {
        CommonWebView webView = script.getWebView();
        Activity activity = script.getActivity();
        // The permission request needs a FragmentActivity, so when the web view is gone or the
        // activity is null or of another type, nothing is downloaded and no reply is posted to the
        // page.
        if (webView == null || !(activity instanceof FragmentActivity)) {
            return;
        }
        if (WebViewUtils.checkPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            script.downloadImage(model);
        } else {
            WebViewPermissionBean permission = new WebViewPermissionBean(
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    activity.getString(R.string.web_view_storage_permission_title),
                    activity.getString(R.string.web_view_storage_permission_desc, WebViewUtils.getAppName(activity)));
            webView.getMTCommandScriptListener()
                    .requestPermissions((FragmentActivity) activity, Collections.singletonList(permission),
                            (permissions, grantResults) -> downloadAfterPermission(model, permissions, grantResults));
        }
    }

    private void downloadAfterPermission(MTCommandDownloadImageScript.Model model, List<WebViewPermissionBean> permissions, int[] grantResults) {
        // Only the first grant result is read because exactly one permission was requested. An
        // empty array counts as a denial.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            script.doJsPostMessage(JavaScriptFactory.createCodeMessageJs(script.getHandlerCode(), 110));
            return;
        }
        script.downloadImage(model);
    }
}
