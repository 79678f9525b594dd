/*
 * Contract through which newly found native leak records are delivered as one collection.
 */
package app.leak

import com.kwai.koom.nativeoom.leakmonitor.LeakRecord

interface LeakListener {
    /**
     * 监听新增的泄漏情况
     */
    fun onLeaksFound(leaks: Collection<LeakRecord>)
}
