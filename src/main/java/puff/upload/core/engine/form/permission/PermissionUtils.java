/*
 * Reports whether the running app holds a given Android permission, returning false for a null
 * context or an empty permission name.
 */
package puff.upload.core.engine.form.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public class PermissionUtils {

    /**
     * 判断是否拥有权限
     *
     * @param context    Context
     * @param permission 需要判断的权限
     * @return 是否已经拥有该权限
     */
    public static boolean checkPermission(final Context context, String permission) {
        if (null == context || TextUtils.isEmpty(permission)) {
            return false;
        }

        // From API 23 the context's own check is used; older releases ask the PackageManager about
        // this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }

        PackageManager pm = context.getPackageManager();
        return pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
}
