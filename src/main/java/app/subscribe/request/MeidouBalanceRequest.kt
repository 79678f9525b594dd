/*
 * Builds the meidou balance query, whose only parameter is the app id given to the constructor;
 * the tag is a fixed string.
 */
package app.subscribe.request

import com.renvozo.library.talnenix.core.api.SubRequest

class MeidouBalanceRequest(private val appId: String) : SubRequest("/v1/meidou/account/balance.json") {
    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>(2)
        map["app_id"] = appId
        return map
    }

    override fun getTag(): String {
        return "talnenix_get_md_balance"
    }
}
