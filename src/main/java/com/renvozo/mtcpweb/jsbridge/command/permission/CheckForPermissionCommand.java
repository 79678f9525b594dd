/*
 * Reports the current state of the permissions a web page asks about, without prompting the user.
 * run parses the list, CheckForPermissionRequestCallback hands it to checkPermissionStates, and
 * that method posts a map of each permission to its state code as a string.
 */
package com.renvozo.mtcpweb.jsbridge.command.permission;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge.command2.BaseJsCommand;
import app.jsbridge.dispatch.JsScripts;

import java.util.HashMap;

public class CheckForPermissionCommand extends BaseJsCommand {

    public CheckForPermissionCommand(@NonNull Activity activity,
                                     @NonNull CommonWebView webView,
                                     @NonNull Uri protocolUri) {
        super(activity, webView, protocolUri);
    }

    @Override
    public void run() {
        requestParams(new CheckForPermissionRequestCallback(this, Model.class));
    }

    public final void checkPermissionStates(String[] permissions) {
        HashMap<String, String> map = new HashMap<>();
        Activity activity = getActivity();
        // A null list or activity still produces a reply, just an empty map. Duplicate names
        // collapse into one key.
        if (permissions != null && activity != null) {
            for (String permission : permissions) {
                //android Q起写存储空间的权限不需要动态获取，统一当成存在处理
                int curState = WRITE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= 29 ? PERMISSION_GRANTED : PermissionChecker.checkSelfPermission(activity, permission);
                map.put(permission, String.valueOf(curState));
            }
        }
        postJs(JsScripts.buildPostMessageWithData(getHandlerCode(), map));
    }

    /**
     * 提供给 JSBridge 调用的数据 model
     */
    public static class Model implements UnProguard {

        public String[] permissions;

    }
}
