package app.service

/** The memory monitor as the crash reports see it ("MEMORY_MONITOR_SERVICE"): whether it runs. */
interface MemoryMonitorService {
    fun isRunning(): Boolean
}
