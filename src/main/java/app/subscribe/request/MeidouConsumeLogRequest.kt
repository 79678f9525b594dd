/*
 * Builds a paged query for the meidou consume log. App id is always sent, and count and cursor
 * only when they are supplied.
 */
package app.subscribe.request

import com.renvozo.library.talnenix.core.api.SubRequest

/**
 * 设计说明：这是美豆消费日志
 */
class MeidouConsumeLogRequest(private val appId: String,
                              private val count: Int?,
                              private val cursor: String?) : SubRequest("/v1/meidou/account/consume/log.json") {
    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>(2)
        map["app_id"] = appId
        if (count != null) {
            map["count"] = count.toString()
        }
        // A null cursor and an empty cursor both leave the key out, and a null count does too,
        // while a count of 0 is sent as "0".
        if (!cursor.isNullOrEmpty()) {
            map["cursor"] = cursor
        }
        return map
    }

    override fun getTag(): String {
        return "talnenix_md_consume"
    }
}
