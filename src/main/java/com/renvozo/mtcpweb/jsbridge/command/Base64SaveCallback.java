/*
 * Checks the base64 image sent by the page and hands the decoded bytes to
 * SaveBase64ToGalleryCommand.saveToGallery. It replies through the owner with code -1 for missing
 * data, -2 for missing storage permission on Android 6.0 to 9.0, and -3 when decoding fails or
 * yields no bytes.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import app.image.util.PermissionUtils;
import app.webview.js.BaseScript;

public class Base64SaveCallback extends BaseScript.ParamCallback<SaveBase64ToGalleryCommand.Model> {

    private final SaveBase64ToGalleryCommand owner;

    public Base64SaveCallback(SaveBase64ToGalleryCommand saveBase64ToGalleryCommand, Class<SaveBase64ToGalleryCommand.Model> modelClass) {
        // Qualified superclass constructor call: ParamCallback is an inner class, so the command
        // instance becomes its enclosing instance.
        saveBase64ToGalleryCommand.super(modelClass);
        this.owner = saveBase64ToGalleryCommand;
    }

    @Override
    public void onReceiveValue(SaveBase64ToGalleryCommand.Model model) {
        if (model == null || TextUtils.isEmpty(model.data)) {
            owner.sendErrorResult("MTCPParamsError", "data is empty", -1);
            return;
        }

        //Android6.0到9.0需要android.permission.WRITE_EXTERNAL_STORAGE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            //判断是否授权
            if (!PermissionUtils.hasWriteStoragePermission(owner.getActivity())) {
                // 写存储权限未申请
                owner.sendErrorResult("", "android.permission.WRITE_EXTERNAL_STORAGE is denied", -2);
                return;
            }
        }

        byte[] data;
        try {
            // Decoding uses NO_WRAP; malformed input makes Base64.decode throw
            // IllegalArgumentException, which is caught below.
            data = Base64.decode(model.data, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            owner.sendErrorResult("", "Base64 Decoding failed", -3);
            return;
        }
        // Decoding can succeed yet produce zero bytes, and that case is reported as the same
        // decoding failure.
        if (data.length > 0) {
            owner.saveToGallery(data);
        } else {
            owner.sendErrorResult("", "Base64 Decoding failed", -3);
        }
    }
}
