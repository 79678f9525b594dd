/*
 * Queries the virtual account balance detail for the app id from AppConfig.
 */
package app.subscribe.request

import app.subscription.bridge.config.AppConfig
import com.renvozo.library.talnenix.core.api.SubRequest

class QueryAccountBalanceRequest : SubRequest("/v1/virtual/account/balance/query_detail.json") {
    override fun buildParams(): MutableMap<String, String> {
        val param = HashMap<String, String>(4)
        // The app id is read from AppConfig each time buildParams runs; no constructor input is
        // used.
        param["app_id"] = AppConfig.getAppId()
        return param
    }

    override fun apiName(): String {
        return "talnenix_query_account_balance"
    }
}
