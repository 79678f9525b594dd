/*
 * Prompts the user for storage permissions and reports a single status to the page: 3 when all are
 * granted, 2 otherwise, and -1 for bad input. It extends ApplyForPermissionCommand to reuse
 * registerCommand and the activity's result routing, but it uses request code 100 and its own
 * onPermissionsResult and Model. RequestStoragePermissionRequestCallback picks the permissions,
 * and requestStoragePermissions asks the system for them.
 */
package com.renvozo.mtcpweb.jsbridge.command.permission;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge.dispatch.JsScripts;

import java.util.HashMap;

public class RequestStoragePermissionCommand extends ApplyForPermissionCommand {

	public RequestStoragePermissionCommand(@NonNull Activity activity,
									 @NonNull CommonWebView webView,
									 @NonNull Uri protocolUri) {
		super(activity, webView, protocolUri);
	}

	public final void requestStoragePermissions(String[] permissions) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				registerCommand(this);
				// Registration happens before the request, so the result can reach the overridden
				// onPermissionsResult.
				ActivityCompat.requestPermissions(getActivity(), permissions, 100);
			} else {
				//SDK < 23的系统，授权直接返回成功状态
				reportStatus(3);
			}
		} catch (Exception ex) {
			// No status is posted after an exception here. The command is only unregistered.
			registerCommand(null);
		}
	}

	public final void reportStatus(int status) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("status", status);
		postJs(JsScripts.buildPostMessage(getHandlerCode(), map));
	}

	@Override
	public void run() {
        // Model here is this class's own nested type, which hides ApplyForPermissionCommand.Model.
        requestParams(new RequestStoragePermissionRequestCallback(this, Model.class));
	}

	@Override
	public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only code 100 is handled. Other codes produce no reply and leave the registration in
		// place.
		if (requestCode == 100) {
			int status = 2; //未授权
			// Empty result arrays keep status 2. Otherwise every entry must be granted, for
			// example [GRANTED, DENIED] gives 2.
			if (permissions.length > 0 && grantResults.length > 0) {
				boolean allGranted = true;
				for (int grantResult : grantResults) {
					if (grantResult != PERMISSION_GRANTED) {
						allGranted = false;
						break;
					}
				}
				if (allGranted) {
					status = 3;
				}
			}

			reportStatus(status);
			// Unregistering comes after the reply, mirroring the base class.
			registerCommand(null);
		}
	}

	/**
	 * 提供给 JSBridge 调用的数据 model
	 * level 1表示写存储空间权限，2表示读存储空间权限
	 */
	public static class Model implements UnProguard {
		public int level;
	}
}
