/*
 * Requests the products for an entrance id. It sends the app id, a platform value derived from the
 * channel, and the purchased product ids AppConfig holds when the request is built.
 */
package app.subscribe.request

import app.billing.model.EntranceProductReqData
import app.subscription.bridge.config.AppConfig
import com.renvozo.library.talnenix.TalneNixAppOptions
import com.renvozo.library.talnenix.core.api.SubRequest

class EntranceProductsRequest(
    private val request: EntranceProductReqData,
    private val platform: TalneNixAppOptions.Channel,
) :
    SubRequest("/v2/entrance/products.json") {
    override fun buildParams(): MutableMap<String, String> {
        val params = HashMap<String, String>(8)
        params["app_id"] = request.appId.toString()
        params["entrance_id"] = request.entranceId
        // Channel.DEFAULT gives "1"; any other channel gives "3".
        params["platform"] = if (platform == TalneNixAppOptions.Channel.DEFAULT) "1" else "3"
        // purchased_product_ids is sent whenever AppConfig returns a non-null value, including an
        // empty one.
        val purchasedProductIds = AppConfig.getPurchasedProductIds()
        if (purchasedProductIds != null) {
            params["purchased_product_ids"] = purchasedProductIds
        }
        return params
    }

    override fun apiName(): String {
        return "talnenix_entrance_products"
    }
}
