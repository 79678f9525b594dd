package app.io

import android.content.Context
import java.io.File

object StorageUtils {

    /** A folder of the app's cache: on external storage when it is there, else internal. */
    @JvmStatic
    fun getDiskCacheDir(context: Context, name: String): File =
        File(context.externalCacheDir ?: context.cacheDir, name)
}
