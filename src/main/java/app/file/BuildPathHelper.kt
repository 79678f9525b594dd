package app.file

import android.content.Context

/** The path of the installed build, which the crash reports name. */
object BuildPathHelper {
    @JvmStatic
    fun getBuildPath(context: Context?): String = context?.applicationInfo?.sourceDir ?: ""
}
