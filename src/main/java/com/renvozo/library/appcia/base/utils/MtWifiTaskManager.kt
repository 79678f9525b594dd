package com.renvozo.library.appcia.base.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import app.network.NetworkUtils
import app.thread.TaskExecutor
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Work that waits for Wi-Fi (large uploads): the tasks run on the monitor's task thread when a
 * Wi-Fi connection comes up; a task that answers true stays for the next one.
 */
object MtWifiTaskManager {

    interface WifiTask {
        /** @return true to run again on the next Wi-Fi connection. */
        fun run(): Boolean
    }

    private val tasks = CopyOnWriteArrayList<WifiTask>()
    private var registered = false

    @Synchronized
    fun addTask(context: Context, task: WifiTask) {
        tasks.add(task)
        if (!registered) {
            registered = true
            @Suppress("DEPRECATION")
            context.applicationContext.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (NetworkUtils.isWifiConnected(context)) {
                        TaskExecutor.execute { runTasks() }
                    }
                }
            }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
        if (NetworkUtils.isWifiConnected(context)) {
            TaskExecutor.execute { runTasks() }
        }
    }

    private fun runTasks() {
        for (task in tasks) {
            if (tasks.remove(task) && task.run()) {
                tasks.add(task)
            }
        }
    }
}
