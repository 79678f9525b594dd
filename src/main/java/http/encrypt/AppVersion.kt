/*
 * Returns this app's version name, or an empty string when it is unset or the package is not
 * found; debugLog controls printing the failure.
 */
@file:JvmName("AppVersion")

package http.encrypt

import android.content.Context
import android.content.pm.PackageManager

fun getVersionName(context: Context): String {
    return try {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        packageInfo.versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        if (debugLog) {
            e.printStackTrace()
        }
        ""
    }
}
