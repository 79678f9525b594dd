/*
 * Maps the page's storage level to the permissions to check and hands them to
 * CheckStoragePermissionCommand.
 */
package com.renvozo.mtcpweb.jsbridge.command.permission;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.os.Build;

import app.webview.js.BaseScript;

public class CheckStoragePermissionRequestCallback extends BaseScript.ParamCallback<CheckStoragePermissionCommand.Model> {

    private final CheckStoragePermissionCommand checkForPermissionCommand;

    public CheckStoragePermissionRequestCallback(CheckStoragePermissionCommand checkForPermissionCommand,
                                                 Class<CheckStoragePermissionCommand.Model> clazz) {
        // Binds the inner ParamCallback superclass to the command instance.
        checkForPermissionCommand.super(clazz);
        this.checkForPermissionCommand = checkForPermissionCommand;
    }

    @Override
    public void onReceiveValue(CheckStoragePermissionCommand.Model model) {
        // Both a null Model and an unknown level reply -1, so the page always gets a status.
        if (model == null) {
            checkForPermissionCommand.sendStatus(-1);
            return;
        }
        if (model.level == 1) {
            // Level 1 (write). API 29 and above report 3 without any check. Older versions check
            // WRITE_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT > 28) { //android Q起写存储空间的权限不需要动态获取，统一当成拥有该权限处理
                checkForPermissionCommand.sendStatus(3);
            } else {
                checkForPermissionCommand.checkAnyGranted(new String[]{WRITE_EXTERNAL_STORAGE});
            }
        } else if (model.level == 2) {
            if (Build.VERSION.SDK_INT >= 33) { //android 13 起写读存储空间的权限替换
                checkForPermissionCommand.checkAnyGranted(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO});
            } else if (Build.VERSION.SDK_INT >= 29) {
                checkForPermissionCommand.checkAnyGranted(new String[]{READ_EXTERNAL_STORAGE});
            } else {
                checkForPermissionCommand.checkAnyGranted(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE});
            }


        } else {
            checkForPermissionCommand.sendStatus(-1);
        }
    }

}
