/*
 * Chooses which storage permissions to request for the page's level and API version. It either
 * requests them through RequestStoragePermissionCommand or reports a fixed status directly.
 */
package com.renvozo.mtcpweb.jsbridge.command.permission;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.os.Build;

import app.webview.js.BaseScript;

public class RequestStoragePermissionRequestCallback extends BaseScript.ParamCallback<RequestStoragePermissionCommand.Model> {

    private final RequestStoragePermissionCommand requestStorageCommand;

    public RequestStoragePermissionRequestCallback(RequestStoragePermissionCommand requestStorageCommand,
                                                   Class<RequestStoragePermissionCommand.Model> clazz) {
        // Binds the inner ParamCallback superclass to the command instance.
        requestStorageCommand.super(clazz);
        this.requestStorageCommand = requestStorageCommand;
    }

    @Override
    public void onReceiveValue(RequestStoragePermissionCommand.Model model) {
		// A null Model or an unknown level reports -1.
		if (model == null) {
			requestStorageCommand.reportStatus(-1);
			return;
		}
		if (model.level == 1) {
            // Level 1 (write). API 29 and above report 3 without prompting. Older versions request
            // WRITE_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= 29) { //android Q起写存储空间的权限不需要动态获取，统一当成拥有该权限处理
				requestStorageCommand.reportStatus(3);
            } else {
				requestStorageCommand.requestStoragePermissions(new String[]{WRITE_EXTERNAL_STORAGE});
            }
		} else if (model.level == 2) {
            // Level 2 (read). API 33+ requests both media permissions, API 29 to 32 requests
            // READ_EXTERNAL_STORAGE, and older versions request WRITE and READ together. Unlike
            // the check command, every permission in the set must be granted for status 3.
            if (Build.VERSION.SDK_INT >= 33) { //android 13 起写读存储空间的权限替换
                requestStorageCommand.requestStoragePermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO});
            } else if (Build.VERSION.SDK_INT >= 29) {
				requestStorageCommand.requestStoragePermissions(new String[]{READ_EXTERNAL_STORAGE});
            } else {
				requestStorageCommand.requestStoragePermissions(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE});
            }
		} else {
			requestStorageCommand.reportStatus(-1);
		}

    }

}
