/*
 * Callback contract through which detected memory leaks are delivered as a LeakRecord collection.
 */
package g.p.g.d.d.upload

import com.kwai.koom.nativeoom.leakmonitor.LeakRecord

interface LeakListener {
    /**
     * 检测到内存泄露, 返回泄露列表
     */
    fun onLeaksFound(leaks: Collection<LeakRecord>)
}
