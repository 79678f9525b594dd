/*
 * Web activity that shows its page in a FinanceWebFragment and forwards runtime permission results
 * to one registered JS command before the default handling runs. Only the command set last through
 * setPermissionCallback receives them.
 */
package com.renvozo.finance.ui;

import androidx.annotation.NonNull;

import com.renvozo.mtcpweb.LaunchWebParams;
import com.renvozo.mtcpweb.WebViewActivity;

import app.jsbridge.command.FinanceJsCommand;

/**
 * 金融webView
 */
public class FinanceWebActivity extends WebViewActivity {

    public FinanceJsCommand permissionCallback;

    @Override
    public FinanceWebFragment getWebOnlineFragment(LaunchWebParams launchWebParams) {
        return FinanceWebFragment.newInstance(launchWebParams);
    }

    public void setPermissionCallback(FinanceJsCommand permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onDestroy() {
        // Cleared on destroy so the activity no longer holds the command.
        permissionCallback = null;
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionCallback != null) {
            permissionCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
