/*
 * Requests the product groups for an entrance biz code. It uses the same input model as
 * EntranceProductsByBizCodeRequest, but never sends vip_group. It adds the purchased product ids
 * that AppConfig holds when the request is built.
 */
package app.subscribe.request

import app.billing.model.EntranceProductByBizCodeReqData
import app.subscription.bridge.config.AppConfig
import com.renvozo.library.talnenix.TalneNixAppOptions
import com.renvozo.library.talnenix.core.api.SubRequest

class ProductsGroupRequest(
    private val request: EntranceProductByBizCodeReqData,
    private val platform: TalneNixAppOptions.Channel,
) :
    SubRequest("/v2/entrance/products_group.json") {
    override fun buildParams(): MutableMap<String, String> {
        val params = HashMap<String, String>()
        params["app_id"] = request.appId.toString()
        params["entrance_biz_code"] = request.entranceBizCode
        params["business_flag"] = request.businessFlag.toString()
        // Channel.DEFAULT gives "1"; any other channel gives "3".
        params["platform"] = if (platform == TalneNixAppOptions.Channel.DEFAULT) "1" else "3"
        // The key is left out only when the value is null; an empty string is still sent.
        val purchasedProductIds = AppConfig.getPurchasedProductIds()
        if (purchasedProductIds != null) {
            params["purchased_product_ids"] = purchasedProductIds
        }
        return params
    }

    override fun apiName(): String {
        return "talnenix_entrance_products_group"
    }
}
