package com.renvozo.library.appcia.base.activitytask

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Watches the app's activities (registered as the application's lifecycle callbacks) and hands
 * each event to its callbacks, with the switch of the whole app to the foreground (first started
 * activity) and to the background (last one stopped).
 */
class ActivityTaskDetective : Application.ActivityLifecycleCallbacks {

    /** Activity events and the app's foreground/background switches; every method may be left out. */
    interface AppStateCallback {
        fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}
        fun onActivityStarted(activity: Activity?) {}
        fun onActivityResumed(activity: Activity?) {}
        fun onActivityPaused(activity: Activity?) {}
        fun onActivityStopped(activity: Activity?) {}
        fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}
        fun onActivityDestroyed(activity: Activity?) {}
        fun onAppForeground() {}
        fun onAppBackground() {}
    }

    /**
     * A tracker that follows the activities (the director registers its disk and memory
     * reporters): start when the app first comes to the foreground, then its switches.
     */
    interface TaskCallback {
        fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        fun onActivityStarted(activity: Activity) {}
        fun onActivityResumed(activity: Activity) {}
        fun onActivityPaused(activity: Activity) {}
        fun onActivityStopped(activity: Activity) {}
        fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        fun onActivityDestroyed(activity: Activity) {}
        fun start() {}
        fun onForeground() {}
        fun onBackground() {}
        fun onEnterBackground() {}
    }

    /** The trackers' name for [TaskCallback]. */
    interface LifecycleCallbacks : TaskCallback

    private val callbacks = CopyOnWriteArrayList<AppStateCallback>()
    private val tasks = CopyOnWriteArrayList<TaskCallback>()
    private var started = 0
    private var everStarted = false

    fun addCallback(callback: AppStateCallback) {
        callbacks.addIfAbsent(callback)
    }

    fun addCallback(task: TaskCallback) {
        tasks.addIfAbsent(task)
    }

    fun removeCallback(callback: AppStateCallback) {
        callbacks.remove(callback)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        callbacks.forEach { it.onActivityCreated(activity, savedInstanceState) }
        tasks.forEach { it.onActivityCreated(activity, savedInstanceState) }
    }

    override fun onActivityStarted(activity: Activity) {
        callbacks.forEach { it.onActivityStarted(activity) }
        tasks.forEach { it.onActivityStarted(activity) }
        if (++started == 1) {
            callbacks.forEach { it.onAppForeground() }
            if (!everStarted) {
                everStarted = true
                tasks.forEach { it.start() }
            }
            tasks.forEach { it.onForeground() }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        callbacks.forEach { it.onActivityResumed(activity) }
        tasks.forEach { it.onActivityResumed(activity) }
    }

    override fun onActivityPaused(activity: Activity) {
        callbacks.forEach { it.onActivityPaused(activity) }
        tasks.forEach { it.onActivityPaused(activity) }
    }

    override fun onActivityStopped(activity: Activity) {
        callbacks.forEach { it.onActivityStopped(activity) }
        tasks.forEach { it.onActivityStopped(activity) }
        if (started > 0 && --started == 0) {
            callbacks.forEach { it.onAppBackground() }
            tasks.forEach {
                it.onBackground()
                it.onEnterBackground()
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        callbacks.forEach { it.onActivitySaveInstanceState(activity, outState) }
        tasks.forEach { it.onActivitySaveInstanceState(activity, outState) }
    }

    override fun onActivityDestroyed(activity: Activity) {
        callbacks.forEach { it.onActivityDestroyed(activity) }
        tasks.forEach { it.onActivityDestroyed(activity) }
    }
}
