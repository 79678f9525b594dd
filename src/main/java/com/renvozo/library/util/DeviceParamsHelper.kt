/*
 * Reports whether external storage can be read by checking the current storage state.
 */
package com.renvozo.library.util

import android.os.Environment

object DeviceParamsHelper {

    /** 当前 Android 外部存储设备是否可读 */
    private val storageReadable: Boolean get() {
        val storageState = Environment.getExternalStorageState()
        // Read-only mounts also count as readable.
        return storageState == Environment.MEDIA_MOUNTED || storageState == Environment.MEDIA_MOUNTED_READ_ONLY
    }

    /** 当前 Android 外部存储设备是否可读 */
    @JvmStatic
    fun isStorageReadable(): Boolean = storageReadable
}
