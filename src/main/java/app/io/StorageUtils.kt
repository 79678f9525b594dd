package app.io

import android.content.Context
import android.os.Environment
import android.os.StatFs
import java.io.File

object StorageUtils {

    @JvmStatic
    fun isStorageMounted(): Boolean = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    @JvmStatic
    fun isStorageWritable(): Boolean = Environment.getExternalStorageDirectory()?.canWrite() == true

    /** The app's own folder on external storage, or its internal files folder when none is mounted. */
    @JvmStatic
    fun getStorageDirPath(context: Context): String =
        ((if (isStorageMounted()) context.getExternalFilesDir(null) else null) ?: context.filesDir).absolutePath

    /** The root of the shared external storage, or the app's files folder when none is mounted. */
    @JvmStatic
    fun getStorageRoot(context: Context): String =
        (if (isStorageMounted()) Environment.getExternalStorageDirectory() else context.filesDir).absolutePath

    /** Free space on the external storage (or the data partition when none is mounted), in KB. */
    @JvmStatic
    fun getAvailableStorage(): Long =
        StatFs((if (isStorageMounted()) Environment.getExternalStorageDirectory() else Environment.getDataDirectory()).path)
            .availableBytes / 1024

    /** A folder of the app's cache: on external storage when it is there, else internal. */
    @JvmStatic
    fun getDiskCacheDir(context: Context, name: String): File =
        File(context.externalCacheDir ?: context.cacheDir, name)
}
