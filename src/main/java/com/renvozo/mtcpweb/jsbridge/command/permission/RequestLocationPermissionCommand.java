/*
 * Asks the user for location permissions on behalf of a web page. run parses the page parameters
 * through PermissionTypeCallback, which calls requestPermissions. That method registers this
 * command and raises the system dialog with request code 102. onPermissionsResult turns the answer
 * into status 3 (all granted) or 2 (denied), posts it through reportStatus and unregisters the
 * command.
 */
package com.renvozo.mtcpweb.jsbridge.command.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.core.util.ActivityUtils;
import app.jsbridge.dispatch.JsScripts;

import java.util.HashMap;

public class RequestLocationPermissionCommand extends ApplyForPermissionCommand {
    public RequestLocationPermissionCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri) {
        super(activity, webView, uri);
    }

    public static void requestPermissionsFor(RequestLocationPermissionCommand command, String[] permissions) {
        command.requestPermissions(permissions);
    }

    public static void sendStatusOf(RequestLocationPermissionCommand command, int status) {
        command.reportStatus(status);
    }

    @Override
    public void run() {
        requestParams(new PermissionTypeCallback(this, RequestLocationPermissionCommand.Model.class));
    }

    @Override
    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for other request codes are ignored and leave the command registered.
        if (requestCode == 102) {
            boolean hasDenied = false;
            // Empty arrays count as denied. Worked case: grantResults {GRANTED, DENIED} stops at
            // the second entry and reports 2.
            if (permissions.length > 0 && grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    // Any value other than PERMISSION_GRANTED means that permission was denied.
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        hasDenied = true;
                        break;
                    }
                }
                // 3: all granted, 2: denied
                if (hasDenied) {
                    reportStatus(2);
                } else {
                    reportStatus(3);
                }
            } else {
                reportStatus(2);
            }
            // Unregistered only after the status has been posted.
            registerCommand(null);
        }
    }

    /**
     * 请求权限
     */
    public final void requestPermissions(String[] permissions) {
        // If the activity is not alive, nothing is requested and the page gets no status.
        if (ActivityUtils.isAlive(getActivity())) {
            try {
                // Below API 23, permissions are granted at install time, so it reports 3 without
                // asking.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Registered before the request; the registration is undone in
                    // onPermissionsResult or on an exception.
                    registerCommand(this);
                    ActivityCompat.requestPermissions(getActivity(), permissions, 102);
                } else {
                    // 非6.0系统直接返回
                    reportStatus(3);
                }
            } catch (Exception e) {
                // A failed request only drops the registration; no status is posted to the page.
                registerCommand(null);
            }
        }
    }

    public final void reportStatus(int status) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("status", status);
        // The message is addressed with this call's handler code.
        postJs(JsScripts.buildPostMessage(getHandlerCode(), params));
    }

    public static class Model implements UnProguard {
        public int type;
    }

}
