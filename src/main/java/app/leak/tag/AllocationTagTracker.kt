/*
 * Labels native leak records with the Activity whose lifetime they were allocated in. After start
 * registers it for lifecycle callbacks, each Activity creation opens a segment through
 * AllocationTags.create, keyed by the Activity's toString, and each destruction closes that
 * segment. The map is emptied when every segment is closed before a new one opens, and again by
 * stop. tagLeaks compares each leak's allocation index against a reversed snapshot of the map's
 * entries and gives the leak the tag of the first segment whose range holds it.
 */
package app.leak.tag

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.kwai.koom.base.MonitorManager
import com.kwai.koom.base.Monitor_ApplicationKt
import com.kwai.koom.nativeoom.leakmonitor.LeakRecord
import java.util.concurrent.ConcurrentHashMap

/**
 * 用来做自动化打标，追踪生命周期中的 onCreate、onDestroy 之间时成对的
 */
object AllocationTagTracker : Application.ActivityLifecycleCallbacks {

    private var enabled = false
    /**
     * Keyed by Activity.toString(), so there is one entry per Activity seen since the map was last
     * cleared.
     */
    private val allocationTagInfoMap = ConcurrentHashMap<String, AllocationTagInfo>()

    fun tagLeaks(leaks: Map<String, LeakRecord>?) {
        if (leaks.isNullOrEmpty()) {
            return
        }
        // The values are copied once, so lifecycle changes during the loop cannot disturb it, and
        // asReversed gives a reversed view of that copy.
        val tags = allocationTagInfoMap.values.toMutableList().asReversed()
        for ((_, value) in leaks) {
            for (tag in tags) {
                // Segments whose range does not contain the leak's index are skipped. The first
                // match wins and overwrites any tag the leak already had.
                val tagStr = AllocationTags.tagAt(tag, value.index) ?: continue
                value.tag = tagStr
                break
            }
        }
    }

    /**
     * 是否所有标记都已关闭
     */
    fun allTagsClosed(): Boolean {
        for (info in allocationTagInfoMap.values) {
            if (info.endTime == -1L) {
                return false
            }
        }
        return true
    }


    /**
     * 开启 Activity 生命周期捕捉 AllocationTag
     */
    fun start() {
        // Prevents registering the callbacks twice when start is called again.
        if (enabled) {
            return
        }
        enabled = true
        MonitorManager.b().registerActivityLifecycleCallbacks(this)
        // If this call yields an Activity, a segment is opened for it as though it had just been
        // created, since that creation already happened.
        Monitor_ApplicationKt.e(MonitorManager.b())?.let {
            onActivityCreated(it, null)
        }
    }

    /**
     * 停止生命周期的捕捉
     */
    fun stop() {
        enabled = false
        MonitorManager.b().unregisterActivityLifecycleCallbacks(this)
        // Dropping all segments means ranges recorded before a restart are never applied to later
        // leaks.
        allocationTagInfoMap.clear()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // A repeated creation with the same toString key keeps the existing segment instead of
        // restarting its range.
        if (allocationTagInfoMap.containsKey(activity.toString())) {
            return
        }
        // When every recorded Activity has been destroyed, the old segments are discarded, so the
        // map only keeps growing while some segment is still open.
        if (allTagsClosed()) {
            allocationTagInfoMap.clear()
        }
        val aid = activity.toString()
        allocationTagInfoMap[aid] = AllocationTags.create(aid)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Activities never recorded by onActivityCreated are ignored. A closed entry stays in the
        // map until the next clear.
        allocationTagInfoMap[activity.toString()]?.let {
            AllocationTags.close(it)
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}
