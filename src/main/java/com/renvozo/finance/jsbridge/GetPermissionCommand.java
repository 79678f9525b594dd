/*
 * Requests a server-defined list of runtime permission groups, one group at a time, and reports
 * each permission's result to the page. run() passes the page's id and permission names to
 * PermissionLoader, which calls requestPermissions; that method shows a loading dialog and asks
 * PermissionApi for the groups. On API 23 and above, the command attaches to the activity and
 * walks the list with requestNextPermission, advancing through onRequestPermissionsResult and
 * onPermissionResult. Below API 23, every key is reported as 0 at once. The results map builds up
 * across groups and is sent by sendSuccessResult, which also detaches the command.
 */
package com.renvozo.finance.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renvozo.finance.R;
import com.renvozo.finance.features.auth.model.ApplyPermissionModel;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge.command.FinanceJsCommand;
import api.PermissionApi;
import app.ui.permission.PermissionDialog;
import app.ui.permission.PermissionDialog2;
import app.core.util.LoadingDialog2;
import app.core.util.LogUtils;
import app.jsbridge.dispatch.JsScripts;

import java.util.HashMap;
import java.util.List;

public class GetPermissionCommand extends FinanceJsCommand {

    /**
     * Groups from the server response. It is set before the first call to requestNextPermission,
     * which reads it without a null check.
     */
    public List<ApplyPermissionModel.PermissionInfo> permissions;
    /**
     * Maps each permission key to its PackageManager result as a string, such as "0" for granted
     * or "-1" for denied. A "status" entry is added when the results are sent.
     */
    public HashMap<String, String> results = new HashMap<>();
    /**
     * Holds at most one rationale dialog. It is replaced for each group and dismissed before any
     * reply.
     */
    public PermissionDialog dialog;
    /**
     * Title of the group currently being requested. It fills the settings prompt text after a
     * permanent denial.
     */
    public String permissionTitle;
    /**
     * Index of the next group to check. It is incremented before the system request, so the next
     * call moves on to the following group.
     */
    public int permissionIndex = 0;

    public GetPermissionCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri sourceUri) {
        super(activity, webView, sourceUri);
    }

    private void onPermissionModelLoaded(LoadingDialog2 loadingDialog, ApplyPermissionModel model) {
        loadingDialog.dismiss();
        // A null model, a null list or an empty list all lead to the error reply with code -1.
        if (model != null && model.getApply_permission() != null && model.getApply_permission().size() > 0) {
            permissions = model.getApply_permission();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Paired with attachToActivity(null), which both sendSuccessResult and
                // sendErrorResult call.
                this.attachToActivity(this);
                this.requestNextPermission();
            } else {
                // Before API 23, permissions are granted at install time, so each key is recorded
                // as 0 (PERMISSION_GRANTED) without asking.
                for (ApplyPermissionModel.PermissionInfo param : permissions) {
                    String[] keys = param.getKey();
                    for (String key : keys) {
                        results.put(key, String.valueOf(0));
                    }
                }
                sendSuccessResult();
            }
        } else {
            sendErrorResult(-1, this.getActivity().getString(R.string.mtf_service_permission_error));
        }
    }

    private void onPermissionModelError(LoadingDialog2 loadingDialog, int result, String message, ApplyPermissionModel model) {
        loadingDialog.dismiss();
        sendErrorResult(result, message);
    }

    public final void requestNextPermission() {
        // Reached once every group has been checked. For example, with 3 groups, the call made
        // after index 2 has been used sends the results.
        if (permissionIndex >= permissions.size()) {
            sendSuccessResult();
        } else {
            int current = permissionIndex;
            ApplyPermissionModel.PermissionInfo param = permissions.get(current);
            boolean hasPermission = false;
            permissionIndex++;
            String[] permissionKeys = param.getKey();
            permissionTitle = param.getTitle();
            // Only the last key of the group decides whether a request is needed.
            for (String permissionKey : permissionKeys) {
                if (ContextCompat.checkSelfPermission(this.getActivity(), permissionKey) == PackageManager.PERMISSION_GRANTED) {
                    hasPermission = true;
                    results.put(permissionKey, String.valueOf(PackageManager.PERMISSION_GRANTED));
                } else {
                    hasPermission = false;
                    results.put(permissionKey, String.valueOf(PackageManager.PERMISSION_DENIED));
                }
            }

            if (!hasPermission) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;

                // The rationale dialog appears only when the group has a description. The system
                // request is made either way, with code 2002, which onRequestPermissionsResult
                // matches.
                if (!TextUtils.isEmpty(param.getDescribe())) {
                    dialog = new PermissionDialog(this.getActivity(), param.getTitle(), param.getDescribe());
                    dialog.show();
                }
                ActivityCompat.requestPermissions(this.getActivity(), permissionKeys, 2002);
            } else {
                // A group that is already granted recurses straight to the next one, so a run of
                // granted groups resolves in one call chain.
                this.requestNextPermission();
            }
        }
    }

    public final String getPermissionTitle() {
        if (TextUtils.isEmpty(permissionTitle)) {
            return "";
        } else {
            return permissionTitle;
        }
    }

    public final void requestPermissions(int version, String[] permissionNames) {
        // The loading dialog is dismissed in both API callbacks before the reply is sent.
        LoadingDialog2 loadingDialog = LoadingDialog2.create();
        loadingDialog.show(getActivity());
        PermissionApi.applyPermissions(version, permissionNames,
                (model) -> onPermissionModelLoaded(loadingDialog, model),
                (result, desc, model) -> onPermissionModelError(loadingDialog, result, desc, model));
    }

    public final void openAppSettings() {
        Intent localIntent = new Intent();
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        // These flags keep the settings screen out of the back stack and the recents list.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        localIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        this.getActivity().startActivity(localIntent);
    }

    public final void sendErrorResult(int errorCode, String errorDesc) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        HashMap<String, String> result = new HashMap<>();
        result.put("status", String.valueOf(false));
        result.put("errorCode", String.valueOf(errorCode));
        // Only the description is wrapped in single quotes. Status and code are sent as plain
        // strings.
        result.put("errorDesc", "\'" + errorDesc + "\'");
        postJs(buildJs(result));
        this.attachToActivity(null);
        LogUtils.debug("GetPermissionCommand", "loadResult: " + result.toString());
    }

    public void sendSuccessResult() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The status is put into the same map as the permission results, so the page reads them
        // together.
        results.put("status", String.valueOf(true));
        String js = JsScripts.buildPostMessageWithData(getHandlerCode(), results);
        postJs(js);
        this.attachToActivity(null);
        LogUtils.debug("GetPermissionCommand", "onRequestPermissionsResult==" + results.toString());
    }

    public void onPermissionResult(String[] permissionsName, int[] permissionsResults, boolean settings) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (permissionsName != null && permissionsName.length > 0 && permissionsResults != null && permissionsResults.length > 0) {
            for (int i = 0; i < permissionsName.length; i++) {
                // Names and results are paired by position, so each name takes the result at the
                // same index.
                results.put(permissionsName[i], String.valueOf(permissionsResults[i]));
            }
        }
        // After settings are opened, the current results are sent at once and the remaining groups
        // are not requested.
        if (settings) {
            openAppSettings();
            sendSuccessResult();
        } else {
            requestNextPermission();
        }

    }

    @Override
    public void run() {
        requestParams(new PermissionLoader(this, Model.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2002) {
            if (permissions.length > 0 && grantResults.length > 0) {
                // The settings prompt is offered only when the first permission was denied and the
                // system would show no rationale. After a denial, this usually means the user
                // chose not to be asked again.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), permissions[0])) {
                    String content = getActivity().getString(R.string.mtf_setting_msg, this.getPermissionTitle());
                    new PermissionDialog2(getActivity(), content, new PermissionDialog2.PermissionListener() {
                        @Override
                        public void onCancel() {
                            GetPermissionCommand.this.onPermissionResult(permissions, grantResults, false);
                        }

                        @Override
                        public void onConfirm() {
                            GetPermissionCommand.this.onPermissionResult(permissions, grantResults, true);
                        }
                    }).show();
                } else {
                    this.onPermissionResult(permissions, grantResults, false);
                }
            } else {
                // Empty arrays, which Android delivers when the request is interrupted, still
                // advance to the next group.
                this.onPermissionResult(permissions, grantResults, false);
            }
        }
    }

    public static class Model implements UnProguard {
        public String[] permissions;
        public int id;
    }
}
