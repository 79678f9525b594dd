package app.report

import android.content.Context
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A performance tracker whose report the director sends once it is ready: the launch record, the
 * disk occupancy. A report is a JSON with its event and type, and a list of items, each with an
 * info and a data part (the keys below).
 */
interface ReportProvider {
    fun isReady(): Boolean

    fun buildReport(): JSONObject

    /** Stops tracking; nothing more is reported. */
    fun release()

    /** Starts tracking in the application. */
    fun startLaunchCheck(context: Context)

    /** Tells the registry that this report can be taken. */
    fun notifyReady() {
        registry.register(this)
    }

    /** The report's keys, as the launch record names them. */
    object KEYS {
        fun eventKey() = KEY_TYPE
        fun typeKey() = KEY_METRIC
        fun listKey() = KEY_METRIC_LIST
        fun infoKey() = KEY_HEADER
        fun dataKey() = KEY_BODY
    }

    /** The providers that said they are ready, in order. */
    class Registry {
        private val ready = CopyOnWriteArrayList<ReportProvider>()

        fun register(provider: ReportProvider) {
            ready.addIfAbsent(provider)
        }

        fun ready(): List<ReportProvider> = ready
    }

    companion object {
        const val KEY_TYPE = "event"
        const val KEY_METRIC = "type"
        const val KEY_METRIC_LIST = "list"
        const val KEY_HEADER = "info"
        const val KEY_BODY = "data"

        @JvmStatic
        val registry = Registry()
    }
}
