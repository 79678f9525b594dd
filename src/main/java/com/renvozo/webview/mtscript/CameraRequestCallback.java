/*
 * Handles parsed camera parameters. It records the request's handler code as the shared callback
 * id and lets the host listener stop the request by reporting the app described in model.data as
 * installed. It then launches the camera directly if CAMERA is granted, or otherwise after a
 * permission request. The permission result is re-checked against the real grant state rather than
 * the returned array, so a denial simply ends the flow.
 */
package com.renvozo.webview.mtscript;

import android.Manifest;
import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.renvozo.webview.R;
import com.renvozo.webview.core.CommonWebView;

import app.webview.js.BaseScript;
import app.webview.permission.WebViewPermissionBean;
import app.webview.media.WebViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraRequestCallback extends BaseScript.ParamCallback<MTCommandOpenCameraScript.Model> {
    private final MTCommandOpenCameraScript script;

    public CameraRequestCallback(MTCommandOpenCameraScript script, Class<MTCommandOpenCameraScript.Model> aClass) {
        script.super(aClass);
        this.script = script;
    }

    @Override
    public void onReceiveValue(MTCommandOpenCameraScript.Model model) {
        CommonWebView webView = script.getWebView();
        Activity activity = script.getActivity();
        String callbackId = script.getHandlerCode();
        // Stored before the null checks, so the static id changes even when the request goes no
        // further; loadCameraResult later reads it and resets it to "0".
        MTCommandOpenCameraScript.setCallbackId(callbackId);
        if (webView == null || !(activity instanceof FragmentActivity)) {
            return;
        }
        //向原生发送app存在情况检测
        if (script.mCommandScriptListener != null) {
            String before = script.toJson(model.data);
            // A true result from isAppInstalled ends the request without opening the camera; the
            // data map is passed to it as JSON text.
            if (script.mCommandScriptListener.isAppInstalled(activity, before)) {
                return;
            }
        }
        if (WebViewUtils.hasPermission(activity, Manifest.permission.CAMERA)) {
            MTCommandOpenCameraScript.startCameraFor(script, activity, model);
        } else {
            List<WebViewPermissionBean> permissions = new ArrayList<>();
            permissions.add(
                    new WebViewPermissionBean(
                            Manifest.permission.CAMERA,
                            activity.getString(R.string.web_view_camera_permission_title),
                            activity.getString(R.string.web_view_camera_permission_desc,
                                    WebViewUtils.getAppName(activity))));
            // The host's permission UI receives a title and a description formatted with the app
            // name, and calls back with the outcome.
            webView.getMTCommandScriptListener()
                    .requestPermissions((FragmentActivity) activity, permissions, (perms, grantResult) -> onCameraPermissionResult(activity, model, perms, grantResult));
        }
    }

    private void onCameraPermissionResult(Activity activity, MTCommandOpenCameraScript.Model model, List<WebViewPermissionBean> permissions, int[] grantResult) {
        if (!WebViewUtils.hasPermission(activity, Manifest.permission.CAMERA)) {
            return;
        }
        MTCommandOpenCameraScript.startCameraFor(script, activity, model);
    }
}
