/*
 * Checks the preconditions for a photo share before SharePhotoCommand.dispatchShare runs. It acts
 * only when the command has a WebView and its activity is a FragmentActivity. On API 28 and lower
 * without write-storage permission, it asks the WebView's script listener to request that
 * permission, using a title and description from resources, and dispatches once the callback
 * fires. In every other case it dispatches straight away.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.renvozo.mtcpweb.R;

import app.image.util.PermissionUtils;
import app.webview.permission.WebViewPermissionBean;
import app.webview.js.BaseScript;
import app.webview.media.WebViewUtils;

import java.util.Collections;
import java.util.List;

public class SharePhotoParamsReceiver extends BaseScript.ParamCallback<SharePhotoCommand.Model> {
    private final SharePhotoCommand command;

    public SharePhotoParamsReceiver(SharePhotoCommand command, Class<SharePhotoCommand.Model> modelClass) {
        command.super(modelClass);
        this.command = command;
    }


    /**
     * The permission list and grant results are not inspected, so the share is attempted whether
     * or not the permission was granted.
     */
    private void onPermissionResult(SharePhotoCommand.Model model, List permissionList, int[] grantResults) {
        command.dispatchShare(model);
    }

    @Override
    public void onReceiveValue(SharePhotoCommand.Model model) {

        // If either condition fails, nothing is posted and the page receives no reply.
        if (command.getWebView() != null
                && command.getActivity() instanceof FragmentActivity) {
            // P is API 28, so from API 29 onward the permission is never requested here.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                    && !PermissionUtils.hasWriteStoragePermission(command.getActivity())) {
                command.getWebView().getMTCommandScriptListener()
                        .requestPermissions(
                                (FragmentActivity) command.getActivity(),
                                Collections.<WebViewPermissionBean>singletonList(new WebViewPermissionBean(
                                        "android.permission.WRITE_EXTERNAL_STORAGE"
                                        , command.getActivity().getString(R.string.web_view_storage_permission_title)
                                        , command.getActivity().getString(R.string.web_view_storage_permission_desc
                                        , WebViewUtils.getAppName(command.getActivity()))))
                                , (permissionList, grantResults) -> onPermissionResult(model, permissionList, grantResults)
                        );
            } else {
                command.dispatchShare(model);
            }
        }


    }
}
