package app.crash.model

import android.text.TextUtils

/**
 * Holds one crash record, which counts as valid only with a non-empty key and content and a time
 * above zero.
 */
class CrashInfo {
    var key: String = ""
    var time: Long = -1
    var content: String = ""

    fun isValid(): Boolean {
        return !TextUtils.isEmpty(key) && 0 < time && !TextUtils.isEmpty(content)
    }
}
