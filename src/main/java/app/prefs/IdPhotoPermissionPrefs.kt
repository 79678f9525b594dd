/*
 * Stores two boolean flags for ID photo shooting through PrefsUtil, in group idphoto_setting and
 * keyed by the Android permission name; each reads false until it is set.
 */
package app.prefs

import android.Manifest
import app.prefs.PrefsUtil.getBoolean2
import app.prefs.PrefsUtil.putBoolean2

/**
 * 拍证件照权限设置
 */
object IdPhotoPermissionPrefs {
    var cameraPermission: Boolean
        get() = getBoolean2("idphoto_setting", Manifest.permission.CAMERA, false)
        set(value) {
            putBoolean2("idphoto_setting", Manifest.permission.CAMERA, value)
        }

    var storagePermission: Boolean
        get() = getBoolean2("idphoto_setting", Manifest.permission.READ_EXTERNAL_STORAGE, false)
        set(value) {
            putBoolean2("idphoto_setting", Manifest.permission.READ_EXTERNAL_STORAGE, value)
        }
}
