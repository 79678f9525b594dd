package app.cache.bean

/**
 * An ordered list of labelled trace items of one playback.
 */
open class TraceBase {
    val items = ArrayList<TraceItem>()

    @Synchronized
    fun addItem(label: String, value: String) {
        items.add(TraceItem().apply { this.label = "$label:$value" })
    }
}
