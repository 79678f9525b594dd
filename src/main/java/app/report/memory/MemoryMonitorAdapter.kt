/*
 * Forwards app and activity lifecycle events to MtMemoryProcessor. Foreground and background
 * switches set its background flag, and each activity is traced from creation until it pauses.
 * initialize() passes the built InitConfig to MtMemoryProcessor.init. The remaining callbacks,
 * including onAttach, do nothing.
 */
package app.report.memory

import android.app.Activity
import android.content.Context
import android.os.Bundle

import app.report.MemoryReporter

import com.renvozo.library.appcia.base.activitytask.ActivityTaskDetective
import com.renvozo.library.appcia.memory.core.MtMemoryProcessor

/**
 * 内存检测的实现
 */
class MemoryMonitorAdapter : MemoryReporter, ActivityTaskDetective.LifecycleCallbacks {

    override fun onAttach(context: Context) {

    }

    override fun onForeground() {
        MtMemoryProcessor.setBackground(false)
    }

    override fun onBackground() {
        MtMemoryProcessor.setBackground(true)
    }

    fun initialize(initConfig: InitConfig) {
        MtMemoryProcessor.init(initConfig)
    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // This is the only place tracing starts, so one created activity gets one trace.
        MtMemoryProcessor.startActivityTrace(activity)
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityPaused(activity: Activity) {
        // Tracing ends at the first pause, and a paused activity that resumes is not traced again,
        // because onActivityResumed does not restart it.
        MtMemoryProcessor.stopActivityTrace(activity)
    }

    override fun onActivityResumed(activity: Activity) {
    }
}
