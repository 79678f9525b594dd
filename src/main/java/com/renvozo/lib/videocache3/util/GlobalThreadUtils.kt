/*
 * Runs the video cache's background work on daemon threads: general tasks go to a cached pool that
 * grows as needed, and preloads to a one-thread pool, so they run one after another in submission
 * order.
 */
package com.renvozo.lib.videocache3.util

import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Threads of the video cache: downloads on a shared cached pool, preloads one at a time.
 */
object GlobalThreadUtils {
    /**
     * Shared by all pools, so thread numbers are unique across them.
     */
    private val count = AtomicInteger()

    private fun factory(name: String) = { r: Runnable ->
        Thread(r, "$name-${count.incrementAndGet()}").apply { isDaemon = true }
    }

    private val taskPool by lazy { Executors.newCachedThreadPool(factory("VideoCacheTask")) }

    private val preloadPool by lazy { createSingleThreadPool() }

    @JvmStatic
    fun executeTask(task: Runnable) {
        taskPool.execute(task)
    }

    @JvmStatic
    fun executeTask(task: () -> Unit) {
        taskPool.execute(task)
    }

    @JvmStatic
    fun submitPreloadTask(task: () -> Unit) {
        preloadPool.execute(task)
    }

    @JvmStatic
    fun createSingleThreadPool(): ThreadPoolExecutor = createFixedPool(1)

    /**
     * Core and maximum size match and the queue is unbounded, so at most size threads run and
     * extra tasks wait.
     */
    @JvmStatic
    fun createFixedPool(size: Int): ThreadPoolExecutor =
        ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS, LinkedBlockingQueue(), factory("VideoCachePool"))
}
