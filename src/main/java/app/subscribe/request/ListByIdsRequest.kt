/*
 * Requests products by id for a country code. It adds the purchased product ids that AppConfig
 * holds when the request is built.
 */
package app.subscribe.request

import app.billing.model.ProductIdsData
import app.subscription.bridge.config.AppConfig
import com.renvozo.library.talnenix.core.api.SubRequest

class ListByIdsRequest(private val request: ProductIdsData) :
    SubRequest("/v2/product/list_by_ids.json") {
    override fun buildParams(): MutableMap<String, String> {
        val params = HashMap<String, String>(4)
        // productIds is sent as the single string the model holds; nothing is split or joined
        // here.
        params["product_ids"] = request.productIds
        params["country_code"] = request.countryCode
        // The key is left out only when the value is null; an empty string is still sent.
        val purchasedProductIds = AppConfig.getPurchasedProductIds()
        if (purchasedProductIds != null) {
            params["purchased_product_ids"] = purchasedProductIds
        }
        return params
    }

    override fun apiName(): String {
        return "talnenix_list_by_ids"
    }
}
