package app.prefs

import android.Manifest

/**
 * 拍证件照权限设置
 */
object IdPhotoPermissionPrefs {
    /**
     * All four flags live in "idphoto_setting", keyed by the permission string. Each getter reads
     * the key its setter writes.
     */
    fun getCameraPermission(): Boolean {
        return getBoolean2("idphoto_setting", Manifest.permission.CAMERA, false)
    }

    fun getStoragePermission(): Boolean {
        return getBoolean2("idphoto_setting", Manifest.permission.READ_EXTERNAL_STORAGE, false)
    }

    fun setCameraPermission(value: Boolean) {
        putBoolean2("idphoto_setting", Manifest.permission.CAMERA, value)
    }

    fun setStoragePermission(value: Boolean) {
        putBoolean2("idphoto_setting", Manifest.permission.READ_EXTERNAL_STORAGE, value)
    }
}
