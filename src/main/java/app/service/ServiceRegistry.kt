package app.service

import java.util.concurrent.ConcurrentHashMap

/**
 * The monitor's named services (e.g. "CLOUD_CONTROL_SERVICE", "MEMORY_MONITOR_SERVICE"): a module
 * registers itself under its name and the crash reports look it up.
 */
object ServiceRegistry {
    private val services = ConcurrentHashMap<String, Any>()

    @JvmStatic
    fun register(name: String, service: Any) {
        services[name] = service
    }

    @JvmStatic
    operator fun get(name: String): Any? = services[name]

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> getService(name: String): T? = services[name] as T?
}
