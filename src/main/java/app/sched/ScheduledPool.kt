/*
 * Shares one scheduled executor with two core threads across the app, created when the object
 * first loads.
 */
package app.sched

import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

object ScheduledPool {

    private class PoolThreadFactory : ThreadFactory {

        private val group : ThreadGroup = if (System.getSecurityManager() != null) System.getSecurityManager().getThreadGroup() else Thread.currentThread().getThreadGroup()
        private val threadNumber = AtomicInteger(1)
        private val namePrefix = "mttrace_sched"

        override fun newThread(r: Runnable): Thread {

            // Names run mttrace_sched1, mttrace_sched2 and so on; each thread is made non-daemon
            // with normal priority, and a stack size of 0 leaves the size to the VM.
            val threadName = this.namePrefix + this.threadNumber.getAndIncrement()
            val t = Thread(this.group, r, threadName,0)
            if(t.isDaemon()) {
                t.isDaemon = false
            }
            if (t.priority != Thread.NORM_PRIORITY) {
                t.priority = Thread.NORM_PRIORITY
            }
            return t

        }

    }

    private val executor = ScheduledThreadPoolExecutor(2, PoolThreadFactory())

    fun getExecutor(): ScheduledThreadPoolExecutor {
        return executor
    }

}
