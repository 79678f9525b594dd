/*
 * Returns the mt_video_cache folder inside the app's external cache directory, creating it when it
 * is absent.
 */
package video.cache.flow

import android.content.Context
import java.io.File

object CacheDirs {

fun getCacheDir(context: Context): File {
    val cacheDirPath = context.externalCacheDir!!
    val fileCacheDir = File(cacheDirPath, "mt_video_cache")
    if (!fileCacheDir.exists()) {
        fileCacheDir.mkdir()
    }
    return fileCacheDir
}
}
