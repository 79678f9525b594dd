/*
 * Reports app foreground and background changes to registered callbacks. A return to the
 * foreground reaches onDelayedStateChanged only when the app stayed in the background for at least
 * delaySeconds. onStateChanged is called only from addCallback and markReady, which give each
 * callback the current state once the monitor is ready.
 */
package app.lifecycle

import android.app.Activity
import android.os.Bundle
import app.file.AppContextHolder
import app.file.MainThreadHandler
import app.file.ProcessChecker
import com.renvozo.library.appcia.base.activitytask.ActivityTaskDetective
import java.util.LinkedList

/**
 * 1.检测应用前后台切换
 * 2.具有延时回调特性
 */
object ForegroundMonitor: ActivityTaskDetective.AppStateCallback {
    interface ForegroundCallback {
        fun onStateChanged(foreground: Boolean)
        fun onDelayedStateChanged(foreground: Boolean)
    }

    private var pending: Boolean = false
    private val callbacks = LinkedList<ForegroundCallback>()
    private var skipFirst: Boolean = true

    private var ready: Boolean = false
    private val pendingCallbacks = LinkedList<ForegroundCallback>()

    private var delaySeconds = 0


    /**
     * Ignores a callback that is already registered; before markReady the callback is queued and
     * gets its first state later.
     */
    fun addCallback(callback: ForegroundCallback) {
        if(callbacks.contains(callback)) {
            return
        }

        callbacks.add(callback)

        if(ready)
            callback.onStateChanged(ProcessChecker.isAppForeground(AppContextHolder.getContext()))
        else
            pendingCallbacks.add(callback)
    }

    private val markPendingTask = Runnable { markPending() }

    private fun markPending() {
        pending = true
    }

    /**
     * Notifies each queued callback with the state at this moment; callbacks added afterwards are
     * notified inside addCallback.
     */
    fun markReady() {
        ready = true
        for(callback in pendingCallbacks) {
            callback.onStateChanged(ProcessChecker.isAppForeground(AppContextHolder.getContext()))
        }
    }

    /**
     * Affects only later onAppBackground posts; a task already posted keeps its old delay.
     */
    fun setDelaySeconds(delaySeconds: Int) {
        if(ForegroundMonitor.delaySeconds != delaySeconds) {
            ForegroundMonitor.delaySeconds = delaySeconds
        }
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        super.onActivityCreated(activity, savedInstanceState)
    }

    override fun onActivityStarted(activity: Activity?) {
        super.onActivityStarted(activity)
    }

    override fun onActivityResumed(activity: Activity?) {
        super.onActivityResumed(activity)
    }

    override fun onAppForeground() {
        // the first switch to the foreground is the app start itself
        if(skipFirst) {
            skipFirst = false
            return
        }

        val foreground = ProcessChecker.isAppForeground(AppContextHolder.getContext())
        for(callback in callbacks) {
            // pending is set only by the task posted in onAppBackground, so it is true only when
            // the background lasted the full delay. With delaySeconds 30 and callbacks registered,
            // a return after 10 s removes the task and reports nothing, while a return after 40 s
            // reports onDelayedStateChanged(true).
            if(pending) {
                callback.onDelayedStateChanged(foreground)
            }
            else {
                MainThreadHandler.getHandler().removeCallbacks(markPendingTask)
            }
        }
        // Cleared so that the next return to the foreground needs a new background period.
        pending = false
    }

    override fun onAppBackground() {
        MainThreadHandler.getHandler().postDelayed(markPendingTask, delaySeconds * 1000L)
    }

    override fun onActivityPaused(activity: Activity?) {
        super.onActivityPaused(activity)
    }

    override fun onActivityStopped(activity: Activity?) {
        super.onActivityStopped(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
        super.onActivitySaveInstanceState(activity, outState)
    }

    override fun onActivityDestroyed(activity: Activity?) {
        super.onActivityDestroyed(activity)
    }
}
