/*
 * Writes warnings under the tag FastDns only while isDebugEnable is true; otherwise warn does
 * nothing.
 */
package dns.cache

import android.util.Log

internal object DnsLogger {

    /**
     * Whether debug is required
     */
    var isDebugEnable = false

    fun warn(msg: String) {
        if (isDebugEnable) {
            Log.w("FastDns", msg)
        }
    }
}
