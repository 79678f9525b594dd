/*
 * Immutable pairing of a crash type with the time it occurred, compared by value so equal pairs
 * match in sets and maps.
 */
package app.crash.model

import androidx.annotation.RestrictTo
import com.renvozo.library.appcia.crash.bean.CrashTypeEnum

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class CrashTypeTime(crashType: CrashTypeEnum, occurTime: Long) {
    val crashType: CrashTypeEnum
    val occurTime: Long

    init {
        this.crashType = crashType
        this.occurTime = occurTime
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CrashTypeTime) return false

        // Equal only when both the type and the time match; hashCode mixes the same two fields, so
        // equal objects hash alike.
        return if (crashType != other.crashType) false else occurTime == other.occurTime
    }

    override fun hashCode(): Int {
        var result = crashType.hashCode()
        result = 31 * result + occurTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "MtOccurTime(crashType=" + this.crashType + ", lastOccurTime=" + this.occurTime + ')'
    }
}
