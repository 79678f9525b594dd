/*
 * Declares three callbacks for reporting numeric events with an id, codes, counts and string data.
 */
package app.download

interface StatsListener {
    fun reportEvent(eventId: Int, code: Long, count: Long, data: String)

    fun reportDetailedEvent(eventId: Int, code: Int, index: Long, count: Long, data: String)

    fun reportCount(eventId: Int, code: Long, data: Long)
}
