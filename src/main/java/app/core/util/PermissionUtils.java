/*
 * Checks whether the running app holds a given permission, choosing the check API by system
 * version.
 */
package app.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public class PermissionUtils {

    /**
     * 校验是否授予某个权限
     *
     * @param context    ApplicationContent
     * @param permission 权限名称
     * @return true:已经授权；false：没有授权
     */
    public static boolean hasPermission(Context context, String permission) {
        // A null context or an empty permission name counts as not granted.
        if (context == null || TextUtils.isEmpty(permission)) {
            return false;
        }
        // 系统版本 >= 23 时用 checkSelfPermission，否则用 PackageManager 校验
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            // Below API 23 permissions are granted at install time, so asking PackageManager about
            // this package's own name is enough.
            return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
    }
}
