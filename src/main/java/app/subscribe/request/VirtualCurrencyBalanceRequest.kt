/*
 * Builds the virtual-currency balance query; the app id passed to the constructor is its only
 * parameter.
 */
package app.subscribe.request

import com.renvozo.library.talnenix.core.api.SubRequest

class VirtualCurrencyBalanceRequest(private val appId: String) : SubRequest("/v1/virtual/account/balance.json") {
    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>(2)
        map["app_id"] = appId
        return map
    }

    override fun getTag(): String {
        return "talnenix_get_vc_balance"
    }
}
