/*
 * Maps a crash type to the record object that parses its dump, and to a cache file name.
 */
package app.crash.collector2

import android.os.Parcelable
import app.crash.callback.CrashFilter
import com.renvozo.library.appcia.crash.bean.CrashTypeEnum

internal object CrashRecordFactory {

    /**
     * Types other than JAVA, NATIVE, ANR and ERROR get null, so callers must handle a missing
     * record.
     */
    fun createCrashLog(crashType: CrashTypeEnum): CrashFilter<Map<String, String>, *>? {
        return when (crashType) {
            CrashTypeEnum.JAVA -> JavaCrashReport()
            CrashTypeEnum.NATIVE -> NativeCrashReport()
            CrashTypeEnum.ANR -> AnrRecord()
            CrashTypeEnum.ERROR -> ErrorReport()
            else -> null
        }
    }

    fun createOomLog(crashType: CrashTypeEnum, parcelable: Parcelable?): CrashFilter<Map<String, String>, *>? {
        return when (crashType) {
            // Only JAVA_OOM builds a record here, with the parcelable passed through as given,
            // possibly null.
            CrashTypeEnum.JAVA_OOM -> JavaOomReport(parcelable)
            else -> null
        }
    }

    fun getCacheFileName(crashType: CrashTypeEnum): String {
        // The Java, native and both OOM types share one name; any other unlisted type gets an
        // empty string.
        return when (crashType) {
            CrashTypeEnum.JAVA, CrashTypeEnum.NATIVE,
            CrashTypeEnum.JAVA_OOM, CrashTypeEnum.NATIVE_OOM -> "appcia_crash_info"
            CrashTypeEnum.ANR -> "appcia_anr_info"
            CrashTypeEnum.ERROR -> "appcia_custom_errors"
            else -> ""
        }
    }
}
