/*
 * A mutable trace entry whose toString gives label:status(duration), for example null:0(0) for a
 * new instance.
 */
package app.cache.bean

class TraceItem {
    var label: String? = null
    var status = 0
    var duration = 0L

    override fun toString(): String {
        return "$label:$status($duration)"
    }

}
