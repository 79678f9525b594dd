/*
 * Requests the level-up explanation for one product id.
 */
package app.subscribe.request

import com.renvozo.library.talnenix.core.api.SubRequest

class ProductLevelUpExplainRequest(private val productId: String) :
    SubRequest("/v2/product/level/up/explain.json") {
    override fun buildParams(): MutableMap<String, String> {
        val param = HashMap<String, String>()
        // The key is camelCase productId, not the snake_case product_id used by the other
        // requests.
        param["productId"] = productId
        return param
    }

    override fun apiName(): String {
        return "talnenix_get_product_level_up_explain"
    }
}
