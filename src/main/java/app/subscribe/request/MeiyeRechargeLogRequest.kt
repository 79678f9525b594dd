/*
 * Builds a paged query for the meiye recharge log, producing one to three keys depending on which
 * of count and cursor are supplied.
 */
package app.subscribe.request

import com.renvozo.library.talnenix.core.api.SubRequest

/**
 * 设计说明：这是美业充值日志
 */
class MeiyeRechargeLogRequest(private val appId: String,
                              private val count: Int?,
                              private val cursor: String?) : SubRequest("/v1/meiye/account/recharge/log.json") {
    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>(2)
        map["app_id"] = appId
        // With count null and cursor "abc", the map holds only app_id and cursor.
        if (count != null) {
            map["count"] = count.toString()
        }
        if (!cursor.isNullOrEmpty()) {
            map["cursor"] = cursor
        }
        return map
    }

    override fun getTag(): String {
        return "talnenix_my_re_charge"
    }
}
