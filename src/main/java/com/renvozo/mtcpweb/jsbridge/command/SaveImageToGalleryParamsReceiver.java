/*
 * Receives the parsed Model for SaveImageToGalleryCommand and either starts the downloads or
 * reports an error. On API levels 23 through 28 it first checks write-storage permission and sends
 * error code -2 if the permission is missing. On other levels it downloads straight away. Null or
 * empty urls produce error -1 under the domain MTCPParamsError.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import android.os.Build;

import app.image.util.PermissionUtils;
import app.webview.js.BaseScript;

public class SaveImageToGalleryParamsReceiver extends BaseScript.ParamCallback<SaveImageToGalleryCommand.Model> {
    private final SaveImageToGalleryCommand command;

    public SaveImageToGalleryParamsReceiver(SaveImageToGalleryCommand command, Class<SaveImageToGalleryCommand.Model> modelClass) {
        command.super(modelClass);
        this.command = command;
    }

    @Override
    public void onReceiveValue(SaveImageToGalleryCommand.Model model) {
        boolean activated = false;
        // activated stays false only when the model or its urls are null or empty; that case is
        // reported at the end.
        if (model != null && model.urls != null && model.urls.length > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && Build.VERSION.SDK_INT <= 28) {
                activated = true;
                if (PermissionUtils.hasWriteStoragePermission(command.getActivity())) {
                    command.downloadImages(model.urls);
                } else {
                    command.sendError("", "android.permission.WRITE_EXTERNAL_STORAGE is denied!", -2);
                }
            } else {
                activated = true;
                command.downloadImages(model.urls);
            }
        }
        if (!activated) {
            command.sendError("MTCPParamsError", "urls is empty!", -1);
        }
    }
}
