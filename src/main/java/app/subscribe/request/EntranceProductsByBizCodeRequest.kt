/*
 * Requests the products for an entrance biz code. The platform value comes from the given channel.
 * The call adds an optional vip group and the purchased product ids that AppConfig holds when the
 * request is built.
 */
package app.subscribe.request

import app.billing.model.EntranceProductByBizCodeReqData
import app.subscription.bridge.config.AppConfig
import com.renvozo.library.talnenix.TalneNixAppOptions
import com.renvozo.library.talnenix.core.api.SubRequest

class EntranceProductsByBizCodeRequest(
    private val request: EntranceProductByBizCodeReqData,
    private val platform: TalneNixAppOptions.Channel,
) :
    SubRequest("/v2/entrance/products_by_biz_code.json") {
    override fun buildParams(): MutableMap<String, String> {
        val params = HashMap<String, String>(8)
        params["app_id"] = request.appId.toString()
        params["entrance_biz_code"] = request.entranceBizCode
        params["business_flag"] = request.businessFlag.toString()
        // Only Channel.DEFAULT gives "1"; every other channel gives "3".
        params["platform"] = if (platform == TalneNixAppOptions.Channel.DEFAULT) "1" else "3"
        // vip_group is left out when it is empty.
        if (request.vipGroup.isNotEmpty()) {
            params["vip_group"] = request.vipGroup
        }
        // The purchased ids are read on each build. The key is left out only when the value is
        // null, so an empty string is still sent.
        val purchasedProductIds = AppConfig.getPurchasedProductIds()
        if (purchasedProductIds != null) {
            params["purchased_product_ids"] = purchasedProductIds
        }
        return params
    }

    override fun apiName(): String {
        return "talnenix_entrance_products_by_biz_code"
    }
}
