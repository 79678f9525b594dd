package app.thread

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The background thread of the crash and performance monitor's own work (statistics, files). */
object TaskExecutor {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "appcia-task") }

    @JvmStatic
    fun execute(task: Runnable) {
        executor.execute(task)
    }
}
