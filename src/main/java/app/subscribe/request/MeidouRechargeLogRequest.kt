/*
 * Builds a paged query for the meidou recharge log. It takes the same app id, count and cursor
 * inputs as the consume-log request, with its own path and tag.
 */
package app.subscribe.request

import com.renvozo.library.talnenix.core.api.SubRequest

/**
 * 设计说明：这是美豆充值日志
 */
class MeidouRechargeLogRequest(private val appId: String,
                               private val count: Int?,
                               private val cursor: String?) : SubRequest("/v1/meidou/account/recharge/log.json") {
    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>(2)
        map["app_id"] = appId
        // count is sent whenever it is non-null, for example 20 as "20"; cursor must be both
        // non-null and non-empty to be sent.
        if (count != null) {
            map["count"] = count.toString()
        }
        if (!cursor.isNullOrEmpty()) {
            map["cursor"] = cursor
        }
        return map
    }

    override fun getTag(): String {
        return "talnenix_md_re_charge"
    }
}
