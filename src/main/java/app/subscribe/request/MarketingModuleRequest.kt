/*
 * Builds the marketing-module query from a GetMarketingModuleReqData. Entrance code, app id and
 * vip group are always sent, and appoint_vip_type is added only when it is set, for at most four
 * keys.
 */
package app.subscribe.request

import app.billing.model.GetMarketingModuleReqData
import com.renvozo.library.talnenix.core.api.SubRequest

/**
 * 设计说明：这是获取营销模块
 */
class MarketingModuleRequest(private val request: GetMarketingModuleReqData)
    : SubRequest("/v2/entrance/marketing/get_marketing_module.json") {
    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>(4)
        map["entrance_biz_code"] = request.entranceBizCode
        map["app_id"] = request.appId
        map["vip_group"] = request.vipGroup
        // An appointVipType of -1 leaves the key out, while 2 would be sent as "2".
        if (request.appointVipType != -1) {
            map["appoint_vip_type"] = request.appointVipType.toString()
        }
        return map
    }

    override fun getTag(): String {
        return "talnenix_get_marketing_module"
    }
}
