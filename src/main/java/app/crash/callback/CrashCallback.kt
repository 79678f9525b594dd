/*
 * Declares the contract a crash reporter implements: it is attached to a context, takes
 * throwables, extras and dropbox files, then flushes or closes a report.
 */
package app.crash.callback

import android.content.Context
import com.renvozo.library.appcia.crash.bean.CrashTypeEnum
import java.io.IOException

interface CrashCallback {
    val logger: CrashLogger

    fun attach(context: Context?)

    fun reportThrowable(throwable: Throwable, logLevel: Int)

    fun flush()

    @Throws(IOException::class)
    fun reportFile(tag: String?, dropBoxFile: String?)

    fun addExtra(key: String, value: String)

    fun closeReport(type: CrashTypeEnum, isReport: Boolean = true)
}
