/*
 * Builds the redeem-prefix query. The Long app id is converted to its decimal string, so 1001 is
 * sent as "1001".
 */
package app.subscribe.request

import com.renvozo.library.talnenix.core.api.SubRequest

/**
 * 设计说明：这是获取兑换码前缀
 */
class RedeemPrefixRequest(private val appId: Long) : SubRequest("/v2/promote/get_redeem_prefix.json") {

    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>(2)
        map["app_id"] = appId.toString()
        return map
    }

    override fun getTag(): String {
        return "talnenix_get_redeem_prefix"
    }

}
