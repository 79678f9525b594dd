/*
 * Asks the system only for the permissions in the "key_data" extra that are not yet granted,
 * passes the results to PermissionHelper.dispatchResult and then finishes. If every permission is
 * already granted, no prompt is shown and all of them are reported as granted.
 */
package com.renvozo.mtcpweb.manager.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import mtcp.web.permission.PermissionHelper;
import app.image.util.PermissionUtils;
import app.image.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionGrantActivity extends Activity {

    @NonNull
    public String[] filterUngrantedPermissions(@NonNull String[] permissions) {
        // Keeps the input order and drops granted entries; for example, [A, B, C] with only B
        // granted becomes [A, C].
        List<String> needRequestPermissionsList = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionUtils.checkPermission(permission))
                needRequestPermissionsList.add(permission);
        }
        return needRequestPermissionsList.toArray(new String[needRequestPermissionsList.size()]);
    }

    @Override
    public void finish() {
        // Clears PermissionHelper's pending state on every exit path, including the error path and
        // both dispatch paths.
        PermissionHelper.clearPending();
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarTransparent(this, false);
        try {
            // If the extra is missing, permissions is null and the loop in
            // filterUngrantedPermissions throws a NullPointerException, which the catch below
            // turns into finish().
            String[] permissions = getIntent().getStringArrayExtra("key_data");
            String[] denines = filterUngrantedPermissions(permissions);

            if (denines.length == 0) {
                // Sized to the full requested list, so each requested permission gets a
                // PERMISSION_GRANTED entry.
                int[] grantArray = new int[permissions.length];
                Arrays.fill(grantArray, PackageManager.PERMISSION_GRANTED);
                PermissionHelper.dispatchResult(permissions, grantArray);
                finish();
            } else {
                // Only the ungranted subset is requested; request code 1 must match the check in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, denines, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // The arrays here cover only the permissions that were requested, so permissions
            // already granted in onCreate are not included in this dispatch.
            PermissionHelper.dispatchResult(permissions, grantResults);
            finish();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
