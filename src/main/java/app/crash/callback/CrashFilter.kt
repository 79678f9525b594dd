/*
 * Describes a filter that supplies a session id, extras and crash type for data it is given.
 */
package app.crash.callback

import app.crash.model.CrashTypeTime
import com.renvozo.library.appcia.crash.bean.CrashTypeEnum
import java.util.UUID

interface CrashFilter<T, V> {
    /**
     * This default never filters: any set of earlier crash times, even an empty one, gives false.
     */
    fun isFiltered(vararg lastCrashTypeTimeArray: CrashTypeTime): Boolean {
        return false
    }

    fun getSessionId(): UUID

    fun setData(newData: T)

    fun getExtras(): Map<String, String>

    fun getCrashType(): CrashTypeEnum

    fun setExtras(newExtras: Map<String, String>)
}
