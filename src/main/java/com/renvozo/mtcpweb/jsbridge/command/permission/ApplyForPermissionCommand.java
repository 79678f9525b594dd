/*
 * Asks the user for an arbitrary list of runtime permissions from a web page and posts a map of
 * permission to grant code back to it. run parses the list, and ApplyForPermissionRequestCallback
 * passes a non-empty list to requestPermissionsFor. That method registers the command with the
 * hosting activity before the system dialog, so the result can find its way back to
 * onPermissionsResult. The reply is sent from there, and the command then unregisters itself. From
 * API 29 on, WRITE_EXTERNAL_STORAGE is never shown to the system and is reported as granted.
 */
package com.renvozo.mtcpweb.jsbridge.command.permission;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.renvozo.mtcpweb.MultiWebActivity;
import com.renvozo.mtcpweb.WebViewActivity;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge.command2.BaseJsCommand;
import app.jsbridge.dispatch.JsScripts;

import java.util.HashMap;

public class ApplyForPermissionCommand extends BaseJsCommand {

    /**
     * Holds the last requested list. permissionResults and writeStorageRequested are not reset
     * here, so entries from an earlier call on the same instance remain in later replies.
     */
    public String[] permissions;
    public HashMap<String, String> permissionResults = new HashMap<>();
    public boolean writeStorageRequested = false;

    public ApplyForPermissionCommand(@NonNull Activity activity,
                                     @NonNull CommonWebView webView,
                                     @NonNull Uri protocolUri) {
        super(activity, webView, protocolUri);
    }

    @Override
    public void run() {
        requestParams(new ApplyForPermissionRequestCallback(this, Model.class));
    }

    public final void requestPermissionsFor(String[] permissions) {
        this.permissions = permissions;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                registerCommand(this);
                if (Build.VERSION.SDK_INT >= 29) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                            writeStorageRequested = true;
                            break;
                        }
                    }

                    //Android Q起不再需要动态获取写存储空间的权限，因此如果存在 WRITE_EXTERNAL_STORAGE 权限进行特殊处理，不调用系统动态权限检查
                    String[] validPermissions = new String[permissions.length - 1];
                    if (writeStorageRequested) {
                        for (int i = 0, j = 0; i < permissions.length; i++) {
                            String permission = permissions[i];
                            if (!WRITE_EXTERNAL_STORAGE.equals(permission)) {
                                validPermissions[j++] = permission;
                            }
                        }

                        // This happens when WRITE_EXTERNAL_STORAGE was the only entry. The reply
                        // is then built at once from empty arrays and contains only
                        // WRITE_EXTERNAL_STORAGE="0".
                        if (validPermissions.length == 0) {
                            onPermissionsResult(1, validPermissions, new int[validPermissions.length]);
                            return;
                        }
                        // Request code 1 is the one used on every path in this class. For example,
                        // on API 30, [CAMERA, WRITE_EXTERNAL_STORAGE] asks only for CAMERA.
                        ActivityCompat.requestPermissions(getActivity(), validPermissions, 1);
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), permissions, 1);
                    }
                } else {
                    ActivityCompat.requestPermissions(getActivity(), permissions, 1);
                }
            } else {
                //SDK < 23的系统，授权直接返回成功状态
                onPermissionsResult(1, permissions, new int[permissions.length]);
            }
        } catch (Exception ex) {
            // On any exception the command is unregistered, and the page receives whatever
            // permissionResults already holds, possibly an empty map.
            registerCommand(null);
            postJs(JsScripts.buildPostMessageWithData(getHandlerCode(), permissionResults));
        }
    }

    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Values are grant codes as strings, "0" for granted and "-1" for denied. The loop runs
        // over grantResults, so permissions must be at least as long.
        for (int i = 0; i < grantResults.length; i++) {
            permissionResults.put(permissions[i], String.valueOf(grantResults[i]));
        }

        if (writeStorageRequested) {
            // Puts back the permission that was removed before the request, as granted ("0").
            permissionResults.put(WRITE_EXTERNAL_STORAGE, "0");
        }

        postJs(JsScripts.buildPostMessageWithData(getHandlerCode(), permissionResults));
        registerCommand(null);
    }

    /**
     * Only WebViewActivity and MultiWebActivity receive the command. For any other host activity
     * nothing is registered. Passing null clears the registration.
     */
    public void registerCommand(ApplyForPermissionCommand command) {
        if (getActivity() instanceof WebViewActivity) {
            ((WebViewActivity) getActivity()).setCommand(command);
        } else if (getActivity() instanceof MultiWebActivity) {
            ((MultiWebActivity) getActivity()).setCommand(command);
        }
    }

    /**
     * 提供给 JSBridge 调用的数据 model
     */
    public static class Model implements UnProguard {

        /**
         * Legal older array syntax: the [] after the parameter list makes the return type
         * String[].
         */
        public String getPermissions()[] {
            return permissions;
        }

        public String[] permissions;

    }
}
