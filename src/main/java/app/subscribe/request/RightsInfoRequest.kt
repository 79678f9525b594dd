/*
 * Builds the rights-info query from a RightsInfoRequest model, imported as RightsInfoReqData
 * because it shares this class's name. Four model fields plus platform are always sent.
 */
package app.subscribe.request

import app.subscription.bridge.config.AppConfig
import app.billing.model.RightsInfoRequest as RightsInfoReqData
import com.renvozo.library.talnenix.core.api.SubRequest

class RightsInfoRequest(private val request: RightsInfoReqData) : SubRequest("/v2/user/rights_info.json") {
    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>()
        map["app_id"] = request.appId
        map["account_type"] = request.accountType
        map["account_id"] = request.accountId
        map["commodity_id"] = request.commodityId
        // platform follows AppConfig.isOverseas: "3" when it is true, "1" otherwise.
        map["platform"] = if (AppConfig.isOverseas) "3" else "1"
        return map
    }

    override fun getTag(): String {
        return "talnenix_get_rights_info"
    }

}
